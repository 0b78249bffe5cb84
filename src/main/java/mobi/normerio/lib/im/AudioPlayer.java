/*
 * Plays one recorded audio file at a time through a static TiklAudioFilePlayer, reports bad file
 * names to the caller's handler, and tracks a progress scale derived from the file's duration.
 * play stops any current player before starting a new one, and setPlayVolume clamps the value
 * handed to the codec.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;

import java.io.File;

import mobi.normerio.lib.audio.TiklCodec;

public class AudioPlayer {
	private static final String TAG = "AudioPlayer";
	private static final int PROGRESS_STEPS_PER_SECOND = 2;
	private static int maxProgress; // duration in seconds * PROGRESS_STEPS_PER_SECOND
	public static final int MIN_REC_TIME = 1;
	private static final int MAX_RECORDING_TIME = 179;// seconds

	private static TiklAudioFilePlayer tiklAudioFilePlayer;

	public static void play(String speexFileName,
			ArcAudioRecorderHandler audioPlayerHandler) {
		if (speexFileName == null) {
			if (audioPlayerHandler != null) {
				audioPlayerHandler.onAudioPlaybackFailed(speexFileName,
						ArcError.INVALID_FILE);
			}
			return;
		}

		File audioFile = null;
		try {
			audioFile = new File(speexFileName);

		} catch (Exception e) {
			if (audioPlayerHandler != null) {
				audioPlayerHandler.onAudioPlaybackFailed(speexFileName,
						ArcError.INVALID_FILE);
			}
			return;
		}

		// Stops and drops the previous player so only one file plays at once.
		stopPlaying();

		try {

			tiklAudioFilePlayer = new TiklAudioFilePlayer(speexFileName);
			tiklAudioFilePlayer.startPlaying(audioPlayerHandler);
			// Integer division truncates first: a duration of 4500 gives 4, and 4 times 2 steps
			// gives 8.
			maxProgress = (tiklAudioFilePlayer.getDuration() / 1000)
					* PROGRESS_STEPS_PER_SECOND;
			Log.e(TAG, "Playing speex file... " + speexFileName);
			Log.e("maxProgress", String.valueOf(maxProgress));
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "play failed:", e);
		} catch (IllegalStateException e) {
			Log.w(TAG, "play failed:", e);
		} catch (Exception e) {
			Log.w(TAG, "play failed:", e);
		}

	}

	public static void stopPlaying() {
		if (tiklAudioFilePlayer != null)
			tiklAudioFilePlayer.stopPlaying();
		tiklAudioFilePlayer = null;
	}

	public static void setPlayVolume(double volume) {
		// Clamps to the range 0 to 1: -0.2 becomes 0.0 and 1.5 becomes 1.0.
		if (volume < 0) {
			TiklCodec.setPlayVolume(0.0);
		} else if (volume > 1) {
			TiklCodec.setPlayVolume(1.0);
		} else {
			TiklCodec.setPlayVolume(volume);
		}
	}

}
