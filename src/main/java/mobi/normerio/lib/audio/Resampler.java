/*
 * Turns 8 kHz PCM frames into 16 kHz little-endian bytes. lastSample carries the last input sample
 * from one call to the next, so the first midpoint of a frame is taken from the previous frame.
 */
package mobi.normerio.lib.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Doubles the sample rate of successive frames by linear interpolation. The last sample of a
 * frame is kept, so frames of one recording join smoothly.
 */
public class Resampler {
	private short lastSample = 0;

	/**
	 * Writes the frame as 16 kHz 16-bit mono PCM, little-endian: for each input sample the
	 * midpoint from the previous one, then the sample itself.
	 */
	public void Write8kTo16kFile(short[] pcm8k, OutputStream out) throws IOException {
		// Each input sample yields two output samples of two bytes each.
		byte[] pcm16k = new byte[pcm8k.length * 4];
		int o = 0;
		for (short sample : pcm8k) {
			// The sum is taken in int, so two shorts cannot overflow. Example: previous sample 100
			// and sample 300 give mid 200, which is written as bytes 0xC8, 0x00 and followed by
			// 0x2C, 0x01 for 300.
			int mid = (lastSample + sample) / 2;
			pcm16k[o++] = (byte) mid;
			pcm16k[o++] = (byte) (mid >> 8);
			pcm16k[o++] = (byte) sample;
			pcm16k[o++] = (byte) (sample >> 8);
			lastSample = sample;
		}
		out.write(pcm16k);
	}
}
