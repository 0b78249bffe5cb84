/*
 * setKey fills the 256-entry permutation, and it must be called before encrypt. x, y and state
 * then carry over between calls, so data has to pass in the same order on both sides.
 */
package mobi.normerio.lib.secure;

/**
 * The ArcFour (RC4) stream cipher. One instance per direction: each call goes on with the key
 * stream where the last one stopped.
 */
public class ArcFour {
	private final byte[] state = new byte[256];
	private int x;
	private int y;

	public void setKey(byte[] key) {
		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// Masking the sum of signed bytes with 0xff gives the unsigned sum mod 256. Example:
			// (byte)200 is -56, and -56 + 100 = 44, the same as 300 mod 256.
			j = (j + state[i] + key[i % key.length]) & 0xff;
			byte t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		// The counters restart with each new key.
		x = 0;
		y = 0;
	}

	public void encrypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		for (int n = 0; n < len; n++) {
			x = (x + 1) & 0xff;
			y = (y + state[x]) & 0xff;
			byte t = state[x];
			state[x] = state[y];
			state[y] = t;
			// Same masking: state[x] + state[y] taken as unsigned and wrapped mod 256 picks the
			// key stream byte. src and dst may be the same array.
			dst[dstOff + n] = (byte) (src[srcOff + n] ^ state[(state[x] + state[y]) & 0xff]);
		}
	}

	/**
	 * The same key stream undoes the encryption.
	 */
	public void decrypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		encrypt(src, srcOff, dst, dstOff, len);
	}
}
