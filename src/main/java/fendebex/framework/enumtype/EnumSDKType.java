/*
 * Since the ordinal is the reported value, constants must keep their order, and new ones belong at
 * the end.
 */
package fendebex.framework.enumtype;

// Channel SDK kinds; FendeBexAgent.getSDKType returns the ordinal of one of them.
public enum EnumSDKType {
	kSDKType_guopan,
	kSDKType_Amigo,
	kSDKType_Iwan,
	kSDKType_Iwplay,
	kSDKType_Qihoo360,
	kSDKType_Qihoo3602
}
