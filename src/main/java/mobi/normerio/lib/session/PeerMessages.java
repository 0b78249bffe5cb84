/*
 * Builds the peer link-check datagram: a protobuf P2PControl of type 1 wrapped in a CONTROL_P2P
 * media frame stamped with the current session id. The packet leaves here without an address;
 * sendToPeer sets it.
 */
package mobi.normerio.lib.session;

import java.net.DatagramPacket;

import mobi.normerio.lib.wire.data.MediaFrame;
import mobi.tikl.wire.control.TiklMessages;

/**
 * Messages sent straight to the peer; VoiceUdpSocket.sendToPeer addresses them.
 */
class PeerMessages {
	private static final int LINK_CHECK = 1;

	/**
	 * A link check; its value is 1 once this side has heard from the peer.
	 */
	static DatagramPacket buildPeerLinkCheckMessage(boolean heardFromPeer) {
		byte[] payload = TiklMessages.P2PControl.newBuilder()
				.setType(LINK_CHECK)
				.setP2Pvalue(heardFromPeer ? 1 : 0)
				.build().toByteArray();
		// The sequence number is 0, and the payload bytes are copied into the frame's own buffer.
		MediaFrame frame = new MediaFrame(SessionManager.INSTANCE.getCurrentActiveSessionId(),
				MediaFrame.FrameType.CONTROL_P2P, (short) 0, payload, 0, (short) payload.length);
		return new DatagramPacket(frame.asRawBytes(), frame.getTotalSize());
	}
}
