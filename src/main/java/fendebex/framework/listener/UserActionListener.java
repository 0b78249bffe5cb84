/*
 * Every user event arrives through this one method, so implementations switch on resultCode and
 * read details from extraInfo.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.UserActionResultCode;

// Receives the results of user actions (login, logout, real name, exit).
public interface UserActionListener {
	void onUserActionResult(UserActionResultCode resultCode, String message, HashMap<String, String> extraInfo);
}
