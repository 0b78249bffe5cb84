/*
 * MediaFrame subtype whose getStaticMediaFrame rewrites header and payload in place and returns
 * itself, so a sender can reuse one frame object for every voice packet.
 */
package mobi.normerio.lib.wire.data;

/**
 * A voice frame (iLBC, Opus or AMR-NB payload).
 */
public class AudioFrame extends MediaFrame {

	public AudioFrame(int sessionId, MediaFrame.FrameType type, short seqNum, byte[] baseBuffer, int offset, short length) {
		super(sessionId, type, seqNum, baseBuffer, offset, length);
	}

	/**
	 * Refills this frame in place with the next voice frame.
	 */
	public MediaFrame getStaticMediaFrame(int sessionId, MediaFrame.FrameType type, short seqNum, byte[] baseBuffer, int offset, short length) {
		fill(sessionId, type, seqNum, baseBuffer, offset, length);
		return this;
	}
}
