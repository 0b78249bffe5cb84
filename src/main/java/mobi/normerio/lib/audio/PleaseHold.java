/*
 * Hands out one fixed iLBC frame of zeros.
 */
package mobi.normerio.lib.audio;

/**
 * What the other party of a call hears while the phone is busy with a regular call. The
 * announcement is not shipped (TiklSounds.getPleaseHoldResource gives none), so it is silence.
 */
public class PleaseHold {
	// One 20 ms iLBC frame
	private static final int ILBC_FRAME_BYTES = 38;

	/**
	 * Java fills new arrays with zeros. Every call returns this same array.
	 */
	private final byte[] silence = new byte[ILBC_FRAME_BYTES];

	public byte[] getPleaseHold() {
		return silence;
	}
}
