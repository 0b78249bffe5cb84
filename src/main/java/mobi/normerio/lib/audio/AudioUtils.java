/*
 * Factory for the call codec; each call returns a new TiklCodec.
 */
package mobi.normerio.lib.audio;

public class AudioUtils {

	/**
	 * Calls use the same iLBC codec as voice messages on every device.
	 */
	public static BaseCodec getCodecForPlatform() {
		return new TiklCodec();
	}
}
