/*
 * Holds one shared sound helper that owns a SoundPool, a vibrator handle and media players, set up
 * once through initSounds with an application context. The named sound methods route through
 * playSound, which does nothing until initSounds has run. stopSound halts every source the helper
 * tracks: pool streams, ringtone, media player and vibration. Callers reach it through
 * getInstance, and initSounds must come before the sound calls for them to take effect.
 */
package mobi.normerio.lib.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

public class TiklSounds {
	private static final String TAG = "TiklSounds";
	private static final int SWOOSH = 6;
	private static final int ZENVIRO_CALL_JOIN = 23;
	private static final int ZENVIRO_CALL_LEFT = 24;
	private static final int ZENVIRO_CHAT_RECV = 26;
	private static final int ZENVIRO_MISSED_CHAT = 27;
	private static final int ZENVIRO_PAGE = 28;
	private static final int ZENVIRO_END_CALL = 22;

	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static volatile TiklSounds instance;
	private Context myContext;
	private HashMap<Integer, Integer> soundPoolMap;
	private SoundPool soundPool;
	/**
	 * Pool stream id; zero means no stream is playing, which stopSound checks before stopping and
	 * restores afterwards.
	 */
	private int streamId_ = 0;
	private int outgoingRingId = 0;
	private MediaPlayer rMediaPlayer;
	private Ringtone ringTonePlayer;
	private Vibrator tiklVibrator;

	private static final int SOUND_CHORD = 3;
	private static final int ZENVIRO_OUTGOING = 21;
	private static final int ZENVIRO_CHAT_SENT = 25;

	private SharedPreferences prefs;

	protected TiklSounds() {
	}

	public static TiklSounds getInstance() {
		if (TiklSounds.instance == null) {
			TiklSounds.instance = new TiklSounds();
		}
		return TiklSounds.instance;
	}

	public void initSounds(Context appContext) {
		// Only the first context is kept; later calls return here, so the pool and map are built
		// once.
		if (myContext != null) {
			return;
		}
		myContext = appContext;
		// Up to four streams mix at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		tiklVibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void playSound(int soundNumber) {
		if (myContext == null)
			return;

		AudioManager audioManager = (AudioManager) myContext
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		Log.v(TAG, "Played Sound Number " + soundNumber);
	}

	/**
	 * Synchronized so the stream ids are read and cleared together; the media player is released
	 * and nulled so it is not stopped twice, while the ringtone reference is kept.
	 */
	public synchronized void stopSound() {
		if (streamId_ != 0) {
			soundPool.stop(streamId_);
			streamId_ = 0;
		}
		if (ringTonePlayer != null) {
			ringTonePlayer.stop();
		}

		if (rMediaPlayer != null) {
			rMediaPlayer.stop();
			rMediaPlayer.release();
			rMediaPlayer = null;
		}
		if (tiklVibrator != null) {
			tiklVibrator.cancel();
		}
		if (outgoingRingId != 0) {
			soundPool.stop(outgoingRingId);
			outgoingRingId = 0;
		}
	}

	public void chord() {
		playSound(SOUND_CHORD);    // Chord
	}

	public void vibrate() {
		// Null until initSounds has run, so this does nothing before then; otherwise it buzzes for
		// 50 ms.
		if (tiklVibrator != null)
			tiklVibrator.vibrate(50);
	}

	public void swoosh() {
		playSound(SWOOSH);
	}

	public void zenviroOutgoingSound() {
		if (myContext == null)
			return;

		AudioManager audioManager = (AudioManager) myContext
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void zenviroEndCallSound() {
		playSound(ZENVIRO_END_CALL);
	}

	public void zenviroCallJoinSound() {
		playSound(ZENVIRO_CALL_JOIN);
	}

	public void zenviroCallLeftSound() {
		playSound(ZENVIRO_CALL_LEFT);
	}

	public InputStream getPleaseHoldResource() {
		return null;
	}
}
