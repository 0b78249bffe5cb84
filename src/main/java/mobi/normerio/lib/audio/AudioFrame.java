/*
 * Both arrays are created with the object at TiklCodec's sizes and are public, so code fills them
 * in place.
 */
package mobi.normerio.lib.audio;

/**
 * One 20 ms frame of a recording: the encoded 38-byte frame and the 160 samples at 8 kHz it was
 * made from.
 */
public class AudioFrame {
	public byte[] ilbcFrame = new byte[TiklCodec.FRAME_BYTES];
	public short[] pcmFrame = new short[TiklCodec.FRAME_SAMPLES];
}
