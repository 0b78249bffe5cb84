/*
 * Has the same shape as the other result listeners: a code, a message and a string map.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareResultCode;

// Receives share results; extraInfo carries "shareType".
public interface ShareResultListener {
	void onShareResult(ShareResultCode resultCode, String message, HashMap<String, String> extraInfo);
}
