/*
 * Enum singleton that usage events are reported to. Each method writes a single info-level line
 * under the MetricsManager tag and nothing else, so a call has no effect beyond the log and costs
 * only the string building.
 */
package com.zenviro.arcvoice.utils;

import android.util.Log;

/**
 * Usage metrics. There is no metrics service to send them to, so each one is logged.
 */
public enum MetricsManager {
	INSTANCE;

	private static final String TAG = "MetricsManager";

	/**
	 * There is nothing to set up, so calling this more than once, or never, changes nothing else.
	 */
	public void initMetricsSystem() {
		Log.i(TAG, "Metrics are logged only");
	}

	public void chatMsgReceived(String type, boolean isGroup, int size, String conversationId) {
		Log.i(TAG, "chatMsgReceived type=" + type + " group=" + isGroup + " size=" + size + " conversation=" + conversationId);
	}

	public void chatMsgSent(String type, boolean isGroup) {
		Log.i(TAG, "chatMsgSent type=" + type + " group=" + isGroup);
	}

	public void trackSpeakerOn() {
		Log.i(TAG, "speakerOn");
	}

	public void callDisconnected(boolean isIncomingCall) {
		Log.i(TAG, "callDisconnected incoming=" + isIncomingCall);
	}

	public void startCall() {
		Log.i(TAG, "startCall");
	}

	/**
	 * Every argument is joined into one log line as name=value, null strings print as "null", and
	 * nothing is counted or kept between calls.
	 */
	public void endCall(boolean incomingCall, int callParticipantCount, int maxActiveCount, int totalHbCount,
			String callEndReason, String possibleSilentCall, int duplicateAudioPacketCount, int transmitEncoding,
			boolean isPeer2PeerConnected, int interfaceHopCount, String playerExceptionString,
			String recorderExceptionString, boolean isChatroom) {
		Log.i(TAG, "endCall incoming=" + incomingCall + " participants=" + callParticipantCount
				+ " maxActive=" + maxActiveCount + " heartbeats=" + totalHbCount + " reason=" + callEndReason
				+ " possibleSilent=" + possibleSilentCall + " duplicates=" + duplicateAudioPacketCount
				+ " encoding=" + transmitEncoding + " p2p=" + isPeer2PeerConnected + " interfaceHops=" + interfaceHopCount
				+ " player=" + playerExceptionString + " recorder=" + recorderExceptionString + " chatroom=" + isChatroom);
	}
}
