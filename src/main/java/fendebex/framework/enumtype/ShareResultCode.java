/*
 * Only success has a code; there is no constant for a failed share.
 */
package fendebex.framework.enumtype;

// Share results (ShareResultListener).
public enum ShareResultCode {
	kShareSuccess
}
