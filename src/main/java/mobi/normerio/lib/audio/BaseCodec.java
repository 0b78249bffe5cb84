/*
 * startFullDuplex and stopFullDuplex bracket the frame calls. Each played frame comes with a
 * sequence number. Opus playback also takes an explicit length, because Opus frames vary in size
 * while iLBC frames here are fixed at 38 bytes.
 */
package mobi.normerio.lib.audio;

/**
 * The full-duplex codec of a call: records and encodes the microphone, decodes and plays the
 * frames received. Frame methods return the number of bytes written, 0 when there is no audio.
 */
public abstract class BaseCodec {

	public abstract void startFullDuplex();

	public abstract void stopFullDuplex();

	public abstract boolean supportsOpus();

	/** Blocks until the next 20 ms frame is recorded. */
	public abstract int getRecordedIlbcFrame(byte[] out);

	public abstract int getRecordedOpusFrame(byte[] out);

	public abstract void playIlbcFrame(byte[] frame, short seq);

	public abstract void playOpusFrame(byte[] frame, int length, short seq);

	public abstract void setSpeakerOn(boolean speakerOn);
}
