/*
 * Each call-start method only logs a warning and raises VoiceManager.notifyCallError without
 * dialing. callEnd stops whatever session SessionManager holds, so it is the only method that acts
 * on a running session.
 */
package mobi.normerio.app.ptt.client;

import android.util.Log;

import com.zenviro.arcvoice.client.VoiceManager;

import mobi.normerio.lib.session.SessionManager;

/**
 * Call control of the client. The voice service here offers no calls, so starting one is reported
 * as a failed call; ending one stops whatever session is running.
 */
public class TouchSession {
	private static final String TAG = "TouchSession";

	public void userCallStart(String userId) {
		Log.w(TAG, "No call service for a call to user " + userId);
		// The failure is reported through VoiceManager, not returned, so the caller learns of it
		// only through that path.
		VoiceManager.INSTANCE.notifyCallError();
	}

	public void chatroomCallStart(String chatroomId) {
		Log.w(TAG, "No call service for a call to chatroom " + chatroomId);
		VoiceManager.INSTANCE.notifyCallError();
	}

	public void chatroomCallStartWithRing(String chatroomId, String from, String token) {
		Log.w(TAG, "No call service for a call to chatroom " + chatroomId + " from " + from);
		VoiceManager.INSTANCE.notifyCallError();
	}

	public void callEnd() {
		// Delegates entirely to SessionManager and does not check whether a call was started here.
		SessionManager.INSTANCE.stopSession();
	}
}
