/*
 * Encodes outgoing voice-socket datagrams and reads header fields of incoming ones. The
 * constructor, or a later fill, writes the header big-endian into raw_ and copies the payload
 * after it. asRawBytes and getTotalSize together describe the datagram, because raw_ can be longer
 * than the current frame.
 */
package mobi.normerio.lib.wire.data;

/**
 * One datagram of the voice socket: a 10-byte header followed by the payload. Header, in network
 * byte order: [0] version (0), [1] frame type code, [2..5] session id, [6..7] sequence number,
 * [8..9] payload length.
 */
public class MediaFrame {

	public enum FrameType {
		DATA_AUDIO_ILBC(1),
		DATA_AUDIO_AMR_NB(2),
		DATA_AUDIO_OPUS(3),
		// Session control from the server (a decorated SessionControlS)
		CONTROL_SESSION(10),
		// Peer to peer control (a plain P2PControl)
		CONTROL_P2P(11);

		/**
		 * Stored as a byte because it fills header byte 1.
		 */
		final byte code;

		FrameType(int code) {
			this.code = (byte) code;
		}
	}

	private static final int HEADER_LEN = 10;
	private static final int VERSION = 0;
	private static final int TYPE_OFFSET = 1;
	private static final int SEQ_OFFSET = 6;

	private byte[] raw_;
	private int length_;

	public MediaFrame(int sessionId, FrameType type, short seqNum, byte[] baseBuffer, int offset, short length) {
		fill(sessionId, type, seqNum, baseBuffer, offset, length);
	}

	/**
	 * Writes the header and copies the payload, reusing this frame's buffer when it is big enough.
	 */
	void fill(int sessionId, FrameType type, short seqNum, byte[] baseBuffer, int offset, short length) {
		// The buffer only grows. For example, a 40-byte payload makes a 50-byte array; a later
		// 20-byte fill keeps that array and sets length_ to 20, and the bytes past getTotalSize
		// are left over from before.
		if (raw_ == null || raw_.length < HEADER_LEN + length) {
			raw_ = new byte[HEADER_LEN + length];
		}
		raw_[0] = VERSION;
		raw_[TYPE_OFFSET] = type.code;
		// The shifts split the int into four bytes, most significant first: session id 0x01020304
		// is written as 01 02 03 04.
		raw_[2] = (byte) (sessionId >>> 24);
		raw_[3] = (byte) (sessionId >>> 16);
		raw_[4] = (byte) (sessionId >>> 8);
		raw_[5] = (byte) sessionId;
		raw_[SEQ_OFFSET] = (byte) (seqNum >>> 8);
		raw_[SEQ_OFFSET + 1] = (byte) seqNum;
		raw_[8] = (byte) (length >>> 8);
		raw_[9] = (byte) length;
		System.arraycopy(baseBuffer, offset, raw_, HEADER_LEN, length);
		length_ = length;
	}

	/**
	 * The predicates and getSeqNum read the header of a received datagram (raw is the receive
	 * buffer, whatever its length).
	 */
	public static boolean isIlbcPacket(byte[] raw) {
		return raw[TYPE_OFFSET] == FrameType.DATA_AUDIO_ILBC.code;
	}

	public static boolean isOpusPacket(byte[] raw) {
		return raw[TYPE_OFFSET] == FrameType.DATA_AUDIO_OPUS.code;
	}

	public static boolean isSessionControl(byte[] raw) {
		return raw[TYPE_OFFSET] == FrameType.CONTROL_SESSION.code;
	}

	public static boolean isP2PControl(byte[] raw) {
		return raw[TYPE_OFFSET] == FrameType.CONTROL_P2P.code;
	}

	/**
	 * Sequence numbers run from 0 to 32767 (MediaFrameFactory), so the top bit is not part of them.
	 */
	public static short getSeqNum(byte[] raw) {
		// Example: bytes 0x81 0x05 read as 0x0105, which is 261, because the mask drops the top
		// bit.
		return (short) (((raw[SEQ_OFFSET] & 0x7f) << 8) | (raw[SEQ_OFFSET + 1] & 0xff));
	}

	/**
	 * The datagram is the first getTotalSize() bytes.
	 */
	public byte[] asRawBytes() {
		return raw_;
	}

	public int getTotalSize() {
		return HEADER_LEN + length_;
	}
}
