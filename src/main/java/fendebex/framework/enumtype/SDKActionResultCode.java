/*
 * Besides init success and failure, it carries a forced close and a pushed logout.
 */
package fendebex.framework.enumtype;

// Results of agent actions (SDKActionListener).
public enum SDKActionResultCode {
	kSDKActionInitSuccess,
	kSDKActionInitFail,
	kSDKActionInitResultForceClose,
	kSDKActionDoPushGameLogOut
}
