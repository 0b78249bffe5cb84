/*
 * Single callback for every SDKActionResultCode; message and extraInfo carry details alongside the
 * code.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.SDKActionResultCode;

// Receives the results of agent actions (init).
public interface SDKActionListener {
	void onSDKActionResult(SDKActionResultCode resultCode, String message, HashMap<String, String> extraInfo);
}
