/*
 * Builds and sends one-byte session heartbeats over the shared voice socket. start must come
 * first: it sets the running flag and sends a non-speaking heartbeat at once, while stop turns
 * later sends into no-ops. setSpeaking raises a flag on the sending side, and the no-argument
 * sendHeartbeat reads and clears it, so each heartbeat reports speech since the one before.
 */
package mobi.normerio.lib.session;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;

import mobi.normerio.lib.wire.data.MediaFrame;

/**
 * Session heartbeats to the media server. Each one keeps the NAT hole to the server open and tells
 * it whether this member spoke since the last one; the server answers with SessionServerHeartbeat.
 * The recorder loop paces them (about one per 0.9 s).
 */
class HeartbeatService {
	private static final String TAG = "HeartbeatService";

	private final int sessionId_;
	private volatile boolean running_ = false;
	private volatile boolean speaking_ = false;

	HeartbeatService(int sessionId) {
		sessionId_ = sessionId;
	}

	/**
	 * Sends the first heartbeat at once, so the server learns this socket before the first voice.
	 */
	void start() {
		running_ = true;
		try {
			sendHeartbeat(false);
		} catch (IOException e) {
			Log.w(TAG, "First heartbeat not sent", e);
		}
	}

	void stop() {
		running_ = false;
	}

	/**
	 * Marks that a voice frame went out since the last heartbeat.
	 */
	void setSpeaking() {
		speaking_ = true;
	}

	void sendHeartbeat() throws IOException {
		boolean speaking = speaking_;
		// The flag is cleared before sending, so speech marked after this point is reported by the
		// next heartbeat.
		speaking_ = false;
		sendHeartbeat(speaking);
	}

	/**
	 * The payload is one byte, 1 while speaking.
	 */
	void sendHeartbeat(boolean speaking) throws IOException {
		// Before start or after stop, nothing is sent and no exception is raised.
		if (!running_) {
			return;
		}
		byte[] payload = { (byte) (speaking ? 1 : 0) };
		MediaFrame hb = new MediaFrame(sessionId_, MediaFrame.FrameType.CONTROL_SESSION, (short) 0, payload, 0, (short) payload.length);
		VoiceUdpSocket.INSTANCE.send(new DatagramPacket(hb.asRawBytes(), hb.getTotalSize()));
	}
}
