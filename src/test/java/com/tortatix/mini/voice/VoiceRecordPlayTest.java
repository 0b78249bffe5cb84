/*
 * Tests recording and playback through Robolectric's audio shadows. A microphone source feeds a
 * 400 Hz sine of amplitude micLevel in real time, and an AudioTrack listener sees what is played.
 * Setup grants permissions, brings the game view up and inits voice. Results are read from the
 * calls logged under "libgame" and from getVolume, each polled every 10 ms for up to 20 s.
 */
package com.tortatix.mini.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.tortatix.mini.kof97.FreshProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** Recording and playing voice messages as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordPlayTest {
	/** Amplitude of the 400 Hz tone the microphone hears; 0 is silence. */
	private static volatile int micLevel;
	/**
	 * Running sample index across reads, so the sine carries on from one buffer to the next.
	 */
	private static long micSample;

	@Before
	public void gameWithVoiceUp() throws Exception {
		FreshProcess.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		// The microphone delivers samples in real time, as a device's does.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// Sleeping size/8 ms and stepping the phase by 1/8000 s per sample both treat the
				// source as 8000 samples a second: a 320-sample read sleeps 40 ms.
				sleep(size / 8);
				for (int i = 0; i < size; i++, micSample++)
					data[offset + i] = (short) (micLevel * Math.sin(2 * Math.PI * 400 * micSample / 8000));
				return size;
			}
		});
		// micLevel is static, so every test starts from silence.
		micLevel = 0;
		// The game view is up (the update screen handed back 99999999), then the game inits voice.
		MyGame game = FreshProcess.gameAfterUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(game.mGLView);
		// Voice is turned off first so the assertion below shows init itself turned it on.
		ZenviRoManager.use_zenviro = false;
		ZenviRoManager.initZenviRo("u1");
		assertTrue(ZenviRoManager.use_zenviro);
	}

	/** Real time: Robolectric's SystemClock.sleep only moves its own clock. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so the helper works inside readInShortArray, which cannot throw
			// InterruptedException.
			throw new AssertionError(e);
		}
	}

	private static List<String> nativeCalls() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame"))
			out.add(item.msg);
		return out;
	}

	private static long timesCalled(String call) {
		return nativeCalls().stream().filter(call::equals).count();
	}

	private static void waitForNative(String call, long times) {
		// Waits until the count reaches times, then asserts equality, so an extra call fails too;
		// the second play of m1 therefore waits for a count of 2.
		for (int i = 0; i < 2000 && timesCalled(call) < times; i++)
			sleep(10);
		assertEquals(call + " in " + nativeCalls(), times, timesCalled(call));
	}

	private static void waitForNative(String call) {
		waitForNative(call, 1);
	}

	private static void waitForVolume(int expected) {
		// getVolume(10) reports the level on a scale of 10 steps.
		for (int i = 0; i < 2000 && ZenviRoManager.getVolume(10) != expected; i++)
			sleep(10);
		assertEquals(expected, ZenviRoManager.getVolume(10));
	}

	private static File voiceFile(String name) {
		return new File(ZenviRoManager.audioFileDirectory, name);
	}

	private static void record(String name, int millis) {
		ZenviRoManager.startRecordingAudio(name);
		waitForNative("onStartRecord(" + name + ", 0)");
		sleep(millis);
		ZenviRoManager.stopRecordingAudio();
		// Waiting for exactly one onStopRecord(0) means record can be used only once per test.
		waitForNative("onStopRecord(0)");
	}

	@Test
	public void recordWritesTmfAndPcmWithVolumeFollowingInput() throws Exception {
		ZenviRoManager.startRecordingAudio("m1");
		waitForNative("onStartRecord(m1, 0)");
		// RMS of the tone: 16000 / sqrt(2) / 32767 = 0.35, so 10 steps show 4; silence shows 0
		micLevel = 16000;
		waitForVolume(4);
		micLevel = 0;
		waitForVolume(0);
		micLevel = 16000;

		// A second start while recording is refused, and the first recording goes on
		ZenviRoManager.startRecordingAudio("m2");
		waitForNative("onStartRecord(m2, -1)");
		// The first recording keeps running for 200 ms more before it is stopped.
		sleep(200);
		ZenviRoManager.stopRecordingAudio();
		waitForNative("onStopRecord(0)");
		assertFalse(voiceFile("m2.tmf").exists());

		// 20 ms frames of 38 bytes; each frame is 320 samples of 16-bit PCM at 16 kHz
		long frames = voiceFile("m1.tmf").length() / 38;
		assertEquals(0, voiceFile("m1.tmf").length() % 38);
		assertTrue(frames > 0);
		byte[] pcm = Files.readAllBytes(voiceFile("m1.pcm").toPath());
		// 640 bytes per frame: 320 samples of 2 bytes each.
		assertEquals(frames * 640, pcm.length);
		int peak = 0;
		for (int i = 0; i < pcm.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		// The tone's 16000 must come back within 1000 of itself.
		assertTrue("peak " + peak, peak > 15000 && peak <= 16000);
	}

	@Test
	public void playReportsFinishedAtClampedVolumeAndFailsOnMissingFile() {
		micLevel = 16000;
		record("m1", 300);
		int[] peak = new int[1];
		// The listener sees every buffer written to an AudioTrack and stays registered for both
		// plays; peak is an array so the lambda can update it.
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
			for (int i = 0; i < audio.length; i += 2)
				peak[0] = Math.max(peak[0], Math.abs((short) ((audio[i] & 0xff) | (audio[i + 1] << 8))));
		});

		// 1.5 plays at full volume (1.0): the tone comes back near its 16000, not 1.5 times that
		ZenviRoManager.setPlayBackVolume(1.5f);
		ZenviRoManager.playAudioFile("m1");
		waitForNative("onPlayAudioFinished(m1, 0)");
		assertTrue("peak " + peak[0], peak[0] > 12000 && peak[0] < 20000);

		// -0.2 plays at 0: silence
		peak[0] = 0;
		ZenviRoManager.setPlayBackVolume(-0.2f);
		ZenviRoManager.playAudioFile("m1");
		// The first play's report is already in the log, so the second makes the count 2.
		waitForNative("onPlayAudioFinished(m1, 0)", 2);
		assertEquals(0, peak[0]);

		ZenviRoManager.playAudioFile("nothing");
		// A file that does not exist is reported with -1.
		waitForNative("onPlayAudioFinished(nothing, -1)");
	}
}
