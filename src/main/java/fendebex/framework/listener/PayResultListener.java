/*
 * A single callback carries every PayResultCode, along with a text message and a string map of
 * extra details.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.PayResultCode;

// Receives payment results.
public interface PayResultListener {
	void onPayResult(PayResultCode resultCode, String message, HashMap<String, String> extraInfo);
}
