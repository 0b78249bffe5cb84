/*
 * Requests transient audio focus for a call and later gives it back through the same listener,
 * which only logs focus changes. The AudioManager from the request is kept in a static field, so
 * abandonAudioFocus needs no argument. A second abandon finds the field null and does nothing.
 */
package mobi.normerio.lib.audio;

import android.media.AudioManager;
import android.util.Log;

/**
 * Holds the audio focus for the length of a call.
 */
public class AudioFocuser {
	private static final String TAG = "AudioFocuser";

	private static AudioManager audioManager_;
	private static final AudioManager.OnAudioFocusChangeListener listener_ = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "Audio focus change: " + focusChange);
		}
	};

	public static void requestAudioFocus(AudioManager am, int streamType) {
		audioManager_ = am;
		// AUDIOFOCUS_GAIN_TRANSIENT asks other audio to pause for a short while instead of
		// stopping for good.
		am.requestAudioFocus(listener_, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public static void abandonAudioFocus() {
		if (audioManager_ != null) {
			audioManager_.abandonAudioFocus(listener_);
			audioManager_ = null;
		}
	}
}
