/*
 * Wraps AudioRecord and AudioTrack around the iLBC codec. Capture runs startRecorder, then
 * repeated getRecordedFrame calls, then stopRecorder. Each frame is read in full, encoded, and its
 * level is stored in a static that any thread can poll. Playback runs startPlayer, then playFrame
 * per frame, then stopPlayer, and each frame is scaled by a static volume that can be changed
 * while it plays. The call codec methods map onto these two paths: full duplex simply starts or
 * stops both, and only iLBC is served.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import org.ilbc.IlbcCodec;

/**
 * iLBC at 8 kHz mono, 20 ms frames of 160 samples, 38 bytes each. The recorder side captures
 * with AudioRecord and encodes; the player side decodes and writes to AudioTrack at the play
 * volume. The same object is the call codec (iLBC only).
 */
public class TiklCodec extends BaseCodec {
	private static final String TAG = "TiklCodec";
	private static final int SAMPLE_RATE = 8000;
	public static final int FRAME_SAMPLES = IlbcCodec.FRAME_SAMPLES;
	public static final int FRAME_BYTES = IlbcCodec.FRAME_BYTES;
	// Device buffers hold this many frames
	private static final int BUFFER_FRAMES = 10;

	/**
	 * Static, so getLastFramePower works without an instance. Volatile, so a value written on the
	 * recording thread is seen by threads that poll it.
	 */
	private static volatile double lastFramePower = 0;
	/**
	 * Volatile, so a setPlayVolume from another thread reaches the next playFrame.
	 */
	private static volatile double playVolume = 1.0;

	private AudioRecord recorder;
	private AudioTrack player;

	//Recorder

	public void startRecorder() {
		// Example: 160 samples × 2 bytes × 10 frames = 3200 bytes, or 200 ms at 8 kHz. A larger
		// device minimum wins.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2 * BUFFER_FRAMES);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A failed AudioRecord is left uninitialised rather than throwing, so this check turns
		// that into an exception before startRecording.
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			throw new IllegalStateException("AudioRecord not initialized");
		// Clears the level so a value left from an earlier recording is not reported.
		lastFramePower = 0;
		recorder.startRecording();
	}

	/**
	 * Blocks until the next 160 samples are read, encodes them, and sets the last frame power.
	 */
	public AudioFrame getRecordedFrame() {
		AudioFrame frame = new AudioFrame();
		int read = 0;
		// read may return fewer samples than asked for, so the loop keeps going until all 160 are
		// in. A negative result is an error code, and the loop stops on it.
		while (read < FRAME_SAMPLES) {
			int n = recorder.read(frame.pcmFrame, read, FRAME_SAMPLES - read);
			if (n < 0)
				throw new IllegalStateException("AudioRecord read failed: " + n);
			read += n;
		}
		IlbcCodec.encode(frame.pcmFrame, 0, frame.ilbcFrame, 0);
		// Only set after a full frame is read and encoded.
		lastFramePower = power(frame.pcmFrame);
		return frame;
	}

	public void stopRecorder() {
		if (recorder == null)
			return;
		// stop is only called while recording. If it still throws IllegalStateException, the
		// exception is logged so that release and the resets below still run.
		try {
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				recorder.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, "stop recorder", e);
		}
		recorder.release();
		// Nulling the field makes a second stopRecorder return early.
		recorder = null;
		lastFramePower = 0;
	}

	/**
	 * Root mean square of the last recorded frame, 0 (silence) to 1 (full scale).
	 */
	public static double getLastFramePower() {
		return lastFramePower;
	}

	private static double power(short[] pcm) {
		double sum = 0;
		for (short s : pcm)
			sum += (double) s * s;
		// The RMS is divided by 32767. A frame of all -32768 gives 32768/32767, which min clamps
		// to 1. A constant 16384 gives about 0.5.
		return Math.min(1.0, Math.sqrt(sum / pcm.length) / Short.MAX_VALUE);
	}

	//Player

	/**
	 * Gain applied to every decoded sample, 0 to 1.
	 */
	public static void setPlayVolume(double volume) {
		playVolume = volume;
	}

	public void startPlayer() {
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2 * BUFFER_FRAMES);
		player = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		if (player.getState() != AudioTrack.STATE_INITIALIZED)
			throw new IllegalStateException("AudioTrack not initialized");
		player.play();
	}

	/**
	 * Decodes the 38-byte frame at offset and writes its samples, scaled by the play volume.
	 */
	public void playFrame(byte[] frame, int offset) {
		short[] pcm = new short[FRAME_SAMPLES];
		IlbcCodec.decode(frame, offset, pcm, 0);
		// Read once, so all samples of a frame get the same gain even if the volume changes
		// meanwhile.
		double volume = playVolume;
		byte[] out = new byte[FRAME_SAMPLES * 2];
		for (int i = 0; i < FRAME_SAMPLES; i++) {
			// Example: sample 1000 at volume 0.5 becomes 500, written low byte first as 0xF4,
			// 0x01.
			int s = (int) Math.round(pcm[i] * volume);
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		player.write(out, 0, out.length);
	}

	public void stopPlayer() {
		if (player == null)
			return;
		try {
			player.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, "stop player", e);
		}
		player.release();
		// Nulling the field makes a second stopPlayer return early.
		player = null;
	}

	//Call codec

	@Override
	public void startFullDuplex() {
		// If startRecorder throws, the player is never started. stopFullDuplex still works then,
		// because each stop returns early on a part that is null.
		startRecorder();
		startPlayer();
	}

	@Override
	public void stopFullDuplex() {
		stopRecorder();
		stopPlayer();
	}

	@Override
	public boolean supportsOpus() {
		return false;
	}

	@Override
	public int getRecordedIlbcFrame(byte[] out) {
		AudioFrame frame = getRecordedFrame();
		// Copies the 38 encoded bytes. out must hold at least FRAME_BYTES of them.
		System.arraycopy(frame.ilbcFrame, 0, out, 0, FRAME_BYTES);
		return FRAME_BYTES;
	}

	@Override
	public int getRecordedOpusFrame(byte[] out) {
		throw new UnsupportedOperationException("Opus not supported");
	}

	@Override
	public void playIlbcFrame(byte[] frame, short seq) {
		// seq is not used. Frames play in the order they are passed in.
		playFrame(frame, 0);
	}

	/**
	 * Opus frames cannot be decoded here and are dropped.
	 */
	@Override
	public void playOpusFrame(byte[] frame, int length, short seq) {
	}

	/**
	 * Routing follows the AudioManager, which the session has already switched.
	 */
	@Override
	public void setSpeakerOn(boolean speakerOn) {
		Log.d(TAG, "speaker on: " + speakerOn);
	}
}
