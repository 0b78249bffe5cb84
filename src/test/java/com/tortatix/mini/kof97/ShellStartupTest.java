/*
 * Robolectric tests for MyGame's startup and exit. They cover the first-launch agreement dialog, a
 * relaunched second copy, the logo splash handing over to the update screen, and the offline retry
 * dialog. They also cover the low-storage check in startGame, and the exit dialog with the back
 * and volume keys. The static helpers here (app, id, launch, launchAgreed, idle, nextStarted,
 * drainStarted, click) are shared with ShellServicesTest. A launch counts as agreed when a
 * "useragree" file holding "useragreed=yes" exists in the external files dir before MyGame is
 * created. exits(...) is asserted true wherever an action must end the app.
 */
package com.tortatix.mini.kof97;

import static com.tortatix.mini.kof97.FreshProcess.exits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.mini.view.DialogInvokeNew;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** First launch, startup flow, exit. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartupTest {

	/**
	 * Resets static state before every test; firstLaunchAsksForAgreementOnce also calls it
	 * mid-test to imitate a second process.
	 */
	@Before
	public void freshProcess() throws Exception {
		FreshProcess.reset();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Looks up a resource id by name and type in the app's package; getIdentifier returns 0 for a
	 * name it does not find.
	 */
	static int id(String name, String type) {
		return app().getResources().getIdentifier(name, type, app().getPackageName());
	}

	/**
	 * setup() runs create, start and resume, so the returned activity has been through the full
	 * startup.
	 */
	static MyGame launch() {
		return Robolectric.buildActivity(MyGame.class).setup().get();
	}

	/** A launch after the user agreed on an earlier one. */
	static MyGame launchAgreed() throws Exception {
		// Written before launch, so MyGame finds an earlier agreement and skips the dialog.
		try (FileWriter w = new FileWriter(new File(app().getExternalFilesDir(null), "useragree"))) {
			w.write("useragreed=yes\n");
		}
		return launch();
	}

	static void idle() {
		// Moves the main looper's clock on 10 ms, running posted tasks, including delayed ones,
		// that are due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Forgets the activities started so far (the launch may already have reached the splash). */
	static void drainStarted() {
		// Each call removes one started activity, so the empty loop ends once none are left.
		while (nextStarted() != null) {
		}
	}

	static void click(Dialog d, String idName) {
		d.findViewById(id(idName, "id")).performClick();
	}

	@Test
	public void firstLaunchAsksForAgreementOnce() throws Exception {
		MyGame game = launch();
		Dialog agreement = DialogInvokeNew.mNoticedialog;
		assertTrue(agreement.isShowing());
		// Without the agreement file the launch counts as a first install.
		assertTrue(FlurryAppManager.isIsFirstInstallGame());
		TextView text = agreement.findViewById(id("dialog_useragree_view_confirm_textview", "id"));
		// The \A delimiter reads the whole asset as one token; the asset stores line breaks as a
		// literal backslash-n, which the dialog turns into real newlines.
		String asset = new Scanner(app().getAssets().open("useragreementnew.txt"), "UTF-8").useDelimiter("\\A").next();
		assertEquals(asset.replace("\\n", "\n"), text.getText().toString());
		// The clickable span over characters 80 to 86 is the link, and clicking it opens the web
		// view activity.
		ClickableSpan link = ((Spanned) text.getText()).getSpans(80, 86, ClickableSpan.class)[0];
		link.onClick(text);
		assertEquals(LedowebviewActivity.class.getName(), nextStarted().getComponent().getClassName());

		click(agreement, "dialog_useragree_view_confirm_ok");
		assertFalse(agreement.isShowing());
		// Agreeing writes the useragree file and lets startup go on.
		assertTrue(new File(UpdateEngineActivity.getFileOutDir(), "useragree").exists());
		assertTrue(FlurryAppManager.use_bugly); // startup went on (onCreateFinished)

		// The reset clears statics but not the file on disk, so the second launch shows no dialog
		// and is no longer a first install.
		freshProcess();
		launch();
		assertNull(DialogInvokeNew.mNoticedialog);
		assertFalse(FlurryAppManager.isIsFirstInstallGame());
	}

	@Test
	public void cancellingTheAgreementEndsTheApp() {
		launch();
		// Cancelling ends the app and leaves no agreement file behind.
		assertTrue(exits(() -> click(DialogInvokeNew.mNoticedialog, "dialog_useragree_view_confirm_cancel")));
		assertFalse(new File(UpdateEngineActivity.getFileOutDir(), "useragree").exists());
	}

	@Test
	public void relaunchedCopyFinishesAndTheRunningGameGoesOn() throws Exception {
		MyGame game = launchAgreed();
		// A second MyGame started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes itself on create.
		// The first stays registered as GameApp.getApp(), and destroying the copy does not end the
		// app.
		org.robolectric.android.controller.ActivityController<MyGame> copy = Robolectric.buildActivity(MyGame.class,
				new Intent(app(), MyGame.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create();
		assertTrue(copy.get().isFinishing());
		assertSame(game, GameApp.getApp());
		assertFalse(exits(() -> copy.destroy()));
	}

	@Test
	public void startupGoesLogoSplashSdkThenUpdateScreen() throws Exception {
		MyGame game = launchAgreed();
		// Idling lets the logo video finish, after which LogoActivity is started.
		idle(); // the logo video plays and ends
		Intent logo = nextStarted();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		LogoActivity splash = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
		// The splash finishes by itself; this waits up to 5 seconds for it.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertEquals(12345687, shadowOf(splash).getResultCode());

		// Handing the splash's result code back to the game leads, after a network check, to the
		// update screen being started.
		shadowOf(game).receiveResult(logo, 12345687, shadowOf(splash).getResultIntent());
		idle();
		assertEquals(UpdateEngineActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void offlineStartupOffersRetryAndExit() throws Exception {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// No active network from the start, so the check after the splash fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyGame game = launchAgreed();
		idle();
		Intent logo = nextStarted();
		// A null result intent is enough; only the result code is needed to move on.
		shadowOf(game).receiveResult(logo, 12345687, null);
		idle();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络异常", shadowOf(offline).getTitle().toString());
		assertNull(nextStarted());

		// Retrying while still offline shows a fresh dialog rather than reusing the old one.
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 重试, still offline
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(offline, again);
		assertEquals("重试", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("退出", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(exits(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}));

		// With a connected Wi-Fi network back, retry goes on to the update screen.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 重试, online now
		idle();
		assertEquals(UpdateEngineActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void startGameUnder50MbShowsNoSpaceDialog() throws Exception {
		MyGame game = launchAgreed();
		// A path that does not exist reads as 0 bytes free, below the 50 MB limit in this test's
		// name.
		FreshProcess.setStatic(UpdateEngineActivity.class, "m_FileDir", "/nonexistent/storage"); // 0 bytes free
		drainStarted();
		// startGame shows the no-space dialog and starts nothing; confirming it ends the app.
		game.startGame();
		Dialog noSpace = ShadowDialog.getLatestDialog();
		assertTrue(noSpace instanceof LedoDialog);
		assertEquals(app().getString(id("nospacemsg", "string")),
				((TextView) noSpace.findViewById(id("message", "id"))).getText().toString());
		assertNull(nextStarted());
		assertTrue(exits(() -> click(noSpace, "yes")));
	}

	@Test
	public void exitScreenExitGameBackAndVolumeKeys() throws Exception {
		MyGame game = launchAgreed();
		// Back is consumed without finishing the game.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
		AudioManager audio = game.getSystemService(AudioManager.class);
		// Each volume key moves the music stream by one step, so 5 goes to 6 and back to 5.
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The exit dialog is posted to the main looper, so the test idles before reading it.
		GameApp.showGameExitScreen("{}");
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(id("exittip", "string")),
				((TextView) ask.findViewById(id("message", "id"))).getText().toString());
		// "no" dismisses the dialog and the game keeps running.
		click(ask, "no"); // 否
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
		GameApp.showGameExitScreen("{}");
		idle();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(exits(() -> click(again, "yes"))); // 是

		// exitGame ends the app without asking first.
		assertTrue(exits(() -> {
			GameApp.exitGame("{}");
			idle();
		}));
	}
}
