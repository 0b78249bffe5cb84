/*
 * Drives the voice client against a local VoiceServer on free ports. Each test resets the process,
 * points the "arcvoice.server.BEIJING_GAMING" property at the server's control port, brings the
 * game view up and turns voice off, so every test starts its own init. Asynchronous results are
 * read back from Robolectric's captured log: registration and errors under "ZenviRoManager",
 * upload and download reports under "libgame", polled by waitForLog. The helpers chain in order:
 * registered grants permissions, inits and waits for onRegister; writeRecording puts a
 * frame-aligned file in the audio directory; upload sends it and returns the URL the report
 * carries.
 */
package com.tortatix.mini.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.tortatix.mini.kof97.FreshProcess;
import com.tortatix.mini.kof97.SystemUIUtil;
import com.tortatix.mini.stub.VoiceServer;
import com.zenviro.arcvoice.client.VoiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.normerio.lib.audio.TiklSounds;
import mobi.normerio.lib.im.MediaMessage;
import mobi.normerio.lib.im.MediaReceiver;
import mobi.normerio.lib.net.SuperChatMessage;
import mobi.normerio.lib.wire.control.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Registering, uploading and downloading voice messages through the voice server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNetTest {
	/**
	 * Started afresh for every test and stopped in serverDown; one upload test stops it early to
	 * see uploads fail.
	 */
	private VoiceServer server;
	private MyGame game;

	@Before
	public void gameUpWithVoiceServer() throws Exception {
		FreshProcess.reset();
		// Both ports are passed as 0 and the control port is read back afterwards, so the property
		// below names the port actually in use.
		server = VoiceServer.start(0, 0);
		// Set before any test calls initZenviRo; serverDown clears it so it does not carry into
		// the next test.
		System.setProperty("arcvoice.server.BEIJING_GAMING", "127.0.0.1:" + server.getControlPort());
		// The game view is up (the update screen loaded the game library and handed back 99999999)
		game = Robolectric.buildActivity(MyGame.class).setup().get();
		game.startGame();
		// receiveResult must get the very intent that startGame launched, so it is taken from the
		// shadow's record of started activities.
		Intent update = shadowOf(game).getNextStartedActivityForResult().intent;
		SystemUIUtil.LoadGameSo();
		shadowOf(game).receiveResult(update, 99999999, null);
		// Idling the main looper runs the work the result queued; mGLView is only checked after
		// that.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(game.mGLView);
		// Voice starts off so each test's own init decides whether it comes on; the first test
		// relies on it staying false until permission is granted.
		ZenviRoManager.use_zenviro = false;
	}

	@After
	public void serverDown() {
		server.stop();
		System.clearProperty("arcvoice.server.BEIJING_GAMING");
	}

	/**
	 * These are the permissions init asks for; READ_PHONE_STATE is the first one requested.
	 */
	private static void grantVoicePermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
	}

	/** The first message a log tag got that matches regex, waiting up to 20 s for it. */
	private static Matcher waitForLog(String tag, String regex) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		// 400 passes of 50 ms give the 20 s limit. Every pass rescans the whole log for the tag,
		// so a message logged before the call also matches; tests therefore use distinct names or
		// results, such as m1 succeeding with a URL and 0 and later failing with an empty URL and
		// -1.
		for (int i = 0; i < 400; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				Matcher m = p.matcher(item.msg);
				// matches() needs the whole message to fit the regex, not just a part of it.
				if (m.matches())
					return m;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(regex + " not in " + tag + " log");
	}

	/**
	 * Counts only messages exactly equal to msg; used to show onRegister was logged once.
	 */
	private static long logCount(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> msg.equals(item.msg)).count();
	}

	/**
	 * Permissions are granted before init, so init registers at once instead of asking for them.
	 */
	private static void registered() throws InterruptedException {
		grantVoicePermissions();
		ZenviRoManager.initZenviRo("u1");
		waitForLog("ZenviRoManager", "onRegister");
	}

	private static File voiceFile(String name) {
		return new File(ZenviRoManager.audioFileDirectory, name);
	}

	/** A recording as the recorder leaves it: whole 38-byte frames of 20 ms. */
	private static byte[] writeRecording(String name, int frames) throws Exception {
		// 38 bytes per 20 ms frame: 100 frames are 3800 bytes and 2 s. Seeding Random with the
		// frame count makes the same call write the same bytes.
		byte[] data = new byte[frames * 38];
		new Random(frames).nextBytes(data);
		Files.write(voiceFile(name).toPath(), data);
		return data;
	}

	private static String upload(String name) throws InterruptedException {
		ZenviRoManager.uploadRecordAudio(name);
		// The name is given without extension and the file read is name.tmf. Group 1 is the URL;
		// the trailing 0 marks success, while failures are logged with an empty URL and -1.
		return waitForLog("libgame", "onUploadAudio\\(" + name + ", (http://\\S+), 0\\)").group(1);
	}

	@Test
	public void initAsksForPermissionsThenRegistersOnceTheServerAnswers() throws Exception {
		// Without permissions, init leaves voice off and requests READ_PHONE_STATE first.
		ZenviRoManager.initZenviRo("u1");
		assertFalse(ZenviRoManager.use_zenviro);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

		grantVoicePermissions();
		// The permission callback finishes the init. The 500 ms pause gives a second onRegister
		// time to appear, so the count of 1 shows init and callback together registered once.
		ZenviRoManager.OnPermissionZenviRoAdded();
		assertTrue(ZenviRoManager.use_zenviro);
		waitForLog("ZenviRoManager", "onRegister");
		Thread.sleep(500);
		assertEquals(1, logCount("ZenviRoManager", "onRegister"));
	}

	@Test
	public void emptyUserIdLeavesVoiceOffUntilAnIdComes() throws Exception {
		grantVoicePermissions();
		// An empty id keeps voice off: starting a recording then has no effect and getVolume gives
		// 0. registered() afterwards shows a real id still brings voice up.
		ZenviRoManager.initZenviRo("");
		assertFalse(ZenviRoManager.use_zenviro);
		ZenviRoManager.startRecordingAudio("m1");
		assertEquals(0, ZenviRoManager.getVolume(10));
		registered();
	}

	@Test
	public void callsBeforeTheSessionIsMadeOrAfterUnregisterFailWithoutACrash() throws Exception {
		grantVoicePermissions();
		ZenviRoManager.initZenviRo("u1");
		// init makes the call session on a thread of its own; a call started right away fails
		VoiceManager.INSTANCE.startCallWithUser("u2");
		assertFalse(VoiceManager.INSTANCE.shouldBeInCall());
		// The refused call logs onError, and registration still completes after it.
		waitForLog("ZenviRoManager", "onError");
		waitForLog("ZenviRoManager", "onRegister");

		// init's thread hands TiklSounds its vibrator after it has registered
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Up to 100 tries 20 ms apart, 2 s in all: vibrate does nothing until init's thread has
		// handed over the vibrator, and once it has, a vibration of 50 ms is recorded.
		for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() != 50; i++) {
			TiklSounds.getInstance().vibrate();
			Thread.sleep(20);
		}
		assertEquals(50, shadowOf(vibrator).getMilliseconds());

		// Neither unregister nor ending a call that never started may throw.
		VoiceManager.INSTANCE.unregister(false);
		VoiceManager.INSTANCE.endCall();
	}

	@Test
	public void uploadGivesUrlRefusesOver30sAndReportsServerDown() throws Exception {
		registered();
		writeRecording("m1.tmf", 100);
		// 100 frames are 2 s, well under the 30 s limit.
		assertTrue(upload("m1").startsWith("http://127.0.0.1:"));

		// 1550 frames are 31 s
		writeRecording("long.tmf", 1550);
		ZenviRoManager.uploadRecordAudio("long");
		// The long file is refused with an empty URL and -1.
		waitForLog("libgame", "onUploadAudio\\(long, , -1\\)");

		server.stop();
		// m1.tmf still exists, so this -1 comes from the stopped server.
		ZenviRoManager.uploadRecordAudio("m1");
		waitForLog("libgame", "onUploadAudio\\(m1, , -1\\)");
	}

	@Test
	public void downloadWritesTheUploadedFileAndCleaningRemovesFiles() throws Exception {
		registered();
		byte[] sent = writeRecording("m1.tmf", 100);
		String url = upload("m1");

		ZenviRoManager.downloadAudio(url, "m2");
		// Pattern.quote keeps the dots and colon of the URL literal; the downloaded m2.tmf must
		// equal the bytes uploaded.
		waitForLog("libgame", Pattern.quote("onDownloadAudio(m2, " + url + ", 0)"));
		assertArrayEquals(sent, Files.readAllBytes(voiceFile("m2.tmf").toPath()));

		// A key the store never handed out
		String bad = url.substring(0, url.lastIndexOf('/') + 1) + "unknown";
		ZenviRoManager.downloadAudio(bad, "m3");
		waitForLog("libgame", Pattern.quote("onDownloadAudio(m3, " + bad + ", -1)"));

		// A chat attachment from the same bad URL is no longer downloading once it failed
		MediaMessage msg = new MediaMessage(false);
		msg.superChatMessage = new SuperChatMessage(new ChatMessage());
		msg.superChatMessage.setUrl(bad);
		msg.attachMentPath = voiceFile("m4.tmf").getPath();
		new MediaReceiver(msg).downloadFullMedia();
		// Polls up to 200 × 10 ms, 2 s, for the failed download to clear downloadingAttachment.
		for (int i = 0; i < 200 && msg.downloadingAttachment; i++)
			Thread.sleep(10);
		assertFalse(msg.downloadingAttachment);

		writeRecording("m1.pcm", 10);
		// Each clean call removes only its own kind and name: m1.pcm goes while m1.tmf stays, then
		// m1.tmf goes while m2.tmf stays. cleanAllAudioFiles removes the directory itself.
		ZenviRoManager.cleanPCMFile("m1");
		assertFalse(voiceFile("m1.pcm").exists());
		assertTrue(voiceFile("m1.tmf").exists());
		ZenviRoManager.cleanTMFFile("m1");
		assertFalse(voiceFile("m1.tmf").exists());
		assertTrue(voiceFile("m2.tmf").exists());
		ZenviRoManager.cleanAllAudioFiles();
		assertFalse(new File(ZenviRoManager.audioFileDirectory).exists());
	}
}
