package mobi.normerio.lib.wire.data;

public class MediaFrameFactory {

  private short seqNum_ = 0;
  private final int sessionId_;
  private AudioFrame singleIlbcFrame;

  public MediaFrameFactory(int sessionId) {
    sessionId_ = sessionId;
  }

  /**
   * Returns a new MediaFrame constructed from the given byte[], offset, and
   * length, advancing the sequence number on each call.
   * @return a MediaFrame (always AudioFrame for now) constructed from the
   *   given byte[].
   */
  public MediaFrame constructFromBytes(MediaFrame.FrameType type, byte[] baseBuffer, int offset, short length) {
    seqNum_++;
    // seqNum_ is a short: after 32767 the increment wraps to -32768 and is reset here, so 0
    // follows 32767 and values stay in 0..32767, starting at 1.
    if (seqNum_ < 0) {
      seqNum_ = 0;

    }
    return new AudioFrame(sessionId_, type, seqNum_, baseBuffer, offset, length);
  }

 
	// Reuses a single frame instance instead of allocating a new one per call
	public MediaFrame constructMediaFrame(MediaFrame.FrameType type, byte[] baseBuffer, int offset, short length) {
		seqNum_++;
		if (seqNum_ < 0) {
			seqNum_ = 0;
		}
		if (singleIlbcFrame == null) {
			singleIlbcFrame = new AudioFrame(sessionId_, type, seqNum_, baseBuffer, offset, length);
		} else {
			// Every call after the first returns the same instance, so a caller must not hold a
			// frame across calls.
			singleIlbcFrame.getStaticMediaFrame(sessionId_, type, seqNum_, baseBuffer, offset, length);
		}
		return singleIlbcFrame;
	}

  // Builds an AMR-NB frame with sequence number 0
  public MediaFrame constructFromBytesSeq0(byte[] baseBuffer, int offset, short length) {
    // Does not advance seqNum_, so the numbering of the other builders is unaffected.
    return new AudioFrame(sessionId_, MediaFrame.FrameType.DATA_AUDIO_AMR_NB, (short) 0, baseBuffer, offset, length);
  }
}
