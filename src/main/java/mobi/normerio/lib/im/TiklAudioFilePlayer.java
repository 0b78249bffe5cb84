/*
 * Each player decodes its file frame by frame through its own TiklCodec, on a thread started by
 * startPlaying. A static list holds the running players so forceStopAll can clear their
 * keepPlaying flag. The play loop checks that flag before each frame. Whether the loop ends, is
 * stopped, or fails, the player leaves the list and releases its AudioTrack before the handler is
 * told.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.normerio.lib.audio.TiklCodec;

/**
 * Plays one .tmf file (38-byte frames, 20 ms each) on a thread of its own. Every outcome reaches
 * the handler: finished (true at the end, false when stopped) or failed.
 */
public class TiklAudioFilePlayer implements Runnable
{
	private static final String TAG = "TiklAudioFilePlayer";
	/**
	 * Guarded by its own monitor. A player is in it from startPlaying until finish.
	 */
	private static final List<TiklAudioFilePlayer> activePlayers = new ArrayList<TiklAudioFilePlayer>();

	private String readFilePath;
	private File readFile;
	/**
	 * Volatile, because stopPlaying runs on other threads while the play thread reads it.
	 */
	private volatile boolean keepPlaying = false;
	private ArcAudioRecorderHandler audioPlayerHandler;

	public TiklAudioFilePlayer(String path)
	{
		readFilePath = path;
		readFile = new File(path);
	}

	public void startPlaying(ArcAudioRecorderHandler audioPlayerHandler)
	{
		this.audioPlayerHandler = audioPlayerHandler;
		// Set before the thread starts, so the loop does not see false at once.
		keepPlaying = true;
		synchronized (activePlayers) {
			activePlayers.add(this);
		}
		new Thread(this).start();
	}

	public int getDuration()
	{
		// Milliseconds as whole frames × 20. Example: 3800 bytes make 100 frames, or 2000 ms. A
		// trailing partial frame is not counted.
		return (int) (readFile.length() / TiklCodec.FRAME_BYTES) * 20;
	}

	public void stopPlaying()
	{
		keepPlaying = false;
	}

	public static void forceStopAll()
	{
		synchronized (activePlayers) {
			// stopPlaying only clears a flag and does not touch the list, so iterating under the
			// lock does not change it.
			for (TiklAudioFilePlayer player : activePlayers)
				player.stopPlaying();
		}
	}

	public void run()
	{
		TiklCodec codec = new TiklCodec();
		boolean played = false;
		try
		{
			DataInputStream iStream = new DataInputStream(new BufferedInputStream(new FileInputStream(readFile)));
			try
			{
				codec.startPlayer();
				byte[] frame = new byte[TiklCodec.FRAME_BYTES];
				// The frame count comes from the file length, so readFully is never asked for a
				// partial frame at the end.
				for (long frames = readFile.length() / TiklCodec.FRAME_BYTES; frames > 0 && keepPlaying; frames--)
				{
					iStream.readFully(frame);
					codec.playFrame(frame, 0);
				}
				// True only when every frame played without a stop.
				played = keepPlaying;
			}
			finally
			{
				iStream.close();
			}
		}
		catch (Exception x)
		{
			Log.e(TAG, "player busted", x);
			// Leaves the list before the player is released and the handler is told.
			finish();
			codec.stopPlayer();
			if (audioPlayerHandler != null)
				audioPlayerHandler.onAudioPlaybackFailed(readFilePath, ArcError.INVALID_FILE);
			return;
		}
		// Same order as the failure path: leave the list, release the player, then call the
		// handler.
		finish();
		codec.stopPlayer();
		Log.d(TAG, "played " + readFilePath + " to the end: " + played);
		if (audioPlayerHandler != null)
			audioPlayerHandler.onAudioPlaybackFinished(readFilePath, played);
	}

	private void finish()
	{
		keepPlaying = false;
		synchronized (activePlayers) {
			activePlayers.remove(this);
		}
	}
}
