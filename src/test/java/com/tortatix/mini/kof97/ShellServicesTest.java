/*
 * Robolectric tests for the services the shell offers around the game: the in-app web view, plain
 * HTTP GETs, local notification alarms and their receiver, device information queries, the
 * phone-state and audio permission prompts, bugly and event logging in FlurryAppManager, and the
 * crash handler. Most tests reach a running MyGame through ShellStartupTest.launchAgreed(), which
 * skips the agreement dialog. They also use that class's helpers to read started activities and to
 * click dialog buttons by resource id name. FreshProcess.reset() runs before each test, so static
 * fields in GameApp, LocalNotify and FlurryAppManager start over each time.
 */
package com.tortatix.mini.kof97;

import static com.tortatix.mini.kof97.FreshProcess.exits;
import static com.tortatix.mini.kof97.ShellStartupTest.app;
import static com.tortatix.mini.kof97.ShellStartupTest.click;
import static com.tortatix.mini.kof97.ShellStartupTest.drainStarted;
import static com.tortatix.mini.kof97.ShellStartupTest.id;
import static com.tortatix.mini.kof97.ShellStartupTest.idle;
import static com.tortatix.mini.kof97.ShellStartupTest.launchAgreed;
import static com.tortatix.mini.kof97.ShellStartupTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Web view, local notifications, device info, permissions, analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
	/**
	 * One day in milliseconds; the expected repeat intervals and the shift of a past daily alarm
	 * are built from it.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void freshProcess() throws Exception {
		FreshProcess.reset();
	}

	@Test
	public void webViewOpensOnceFollowsHistoryAndAsksBeforeClosing() throws Exception {
		// drainStarted discards whatever the launch started, so the next nextStarted() returns
		// only the web view intent.
		launchAgreed();
		drainStarted();
		GameApp.loadUrlWebview("https://page.test/a");
		Intent open = nextStarted();
		GameApp.loadUrlWebview("https://page.test/b");
		// While a web view is pending or open, a second URL starts nothing; the last lines show a
		// new one opens once the activity is destroyed.
		assertNull(nextStarted()); // dropped while one is open
		ActivityController<LedowebviewActivity> controller = Robolectric.buildActivity(LedowebviewActivity.class, open).setup();
		LedowebviewActivity web = controller.get();
		WebView view = web.findViewById(id("ledowebView", "id"));
		assertEquals("https://page.test/a", view.getUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true means the client handled the link itself by loading it in the same
		// WebView, which the last loaded URL confirms.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://page.test/c")); // links stay in this view
		assertEquals("https://page.test/c", shadowOf(view).getLastLoadedUrl());
		// The shadow WebView keeps no history from loadUrl, so the entries are pushed by hand.
		// onPageFinished then sets the buttons from that history: at index 1 of 2, back is enabled
		// and forward is not.
		shadowOf(view).pushEntryToHistory("https://page.test/a"); // the pages as the engine records them
		shadowOf(view).pushEntryToHistory("https://page.test/c");
		client.onPageFinished(view, "https://page.test/c");
		View back = web.findViewById(id("ledowebviewgoback", "id"));
		View forward = web.findViewById(id("ledowebviewgofoward", "id"));
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		back.performClick();
		assertEquals("https://page.test/a", view.getUrl());
		forward.performClick();
		assertEquals("https://page.test/c", view.getUrl());

		List<String> answers = new ArrayList<>();
		// The handler records which answer the dialog gives; the SslError argument is null, so
		// nothing is read from it.
		client.onReceivedSslError(view, new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		}, null);
		Dialog ssl = ShadowDialog.getLatestDialog();
		// The dialog's context wraps the web activity itself rather than the application, so it
		// shows on that activity's window.
		assertSame(web, ((ContextWrapper) ssl.getContext()).getBaseContext()); // on the web view's own window
		assertEquals(View.VISIBLE, ssl.findViewById(id("no", "id")).getVisibility()); // the user may decline
		click(ssl, "no");
		assertEquals(List.of("cancel"), answers);

		// Back asks before closing and "no" keeps the page; the finish button with "yes" does
		// finish it.
		web.onBackPressed();
		click(ShadowDialog.getLatestDialog(), "no");
		assertFalse(web.isFinishing());
		web.findViewById(id("ledowebviewfinish", "id")).performClick();
		click(ShadowDialog.getLatestDialog(), "yes");
		assertTrue(web.isFinishing());
		// Destroying the activity releases the open-once guard, so the same URL that was dropped
		// earlier now starts the activity.
		controller.destroy();
		GameApp.loadUrlWebview("https://page.test/b");
		assertNotNull(nextStarted());
	}

	@Test
	public void getHttpUrlSendsAGet() throws Exception {
		// Synchronized because the server's handler thread adds to it while the test thread reads
		// it.
		List<String> requests = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// A length of -1 sends a response with no body, which is enough for a GET that only
			// needs to arrive.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			launchAgreed();
			GameApp.getHttpUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/notice?id=7", "id=7");
			// getHttpUrl also starts the web view activity, which is set up here; the loop then
			// waits up to 5 seconds for the request to arrive.
			Robolectric.buildActivity(LedowebviewActivity.class, nextStarted()).setup();
			for (int i = 0; i < 100 && requests.isEmpty(); i++) {
				Thread.sleep(50); // sent off the main thread
			}
			assertEquals(List.of("GET /notice?id=7"), requests);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alarmsAreScheduledCancelledAndPostedByTheReceiver() throws Exception {
		// init runs with a bare activity before the game is launched and still reads the app name.
		LocalNotify.init(Robolectric.buildActivity(Activity.class).get()); // before the game is up
		assertEquals("拳皇97OL", LocalNotify.s_strAppName);
		launchAgreed();
		ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
		long now = System.currentTimeMillis() / 1000;
		// Arguments are index, time in seconds, and repeat type (0 once, 1 daily, 2 weekly). The
		// one-shot already in the past (index 12) is never scheduled, so three alarms remain.
		LocalNotify.addAlarm(11, now + 3600, 0, "once");
		LocalNotify.addAlarm(12, now - 3600, 0, "past one-shot");
		LocalNotify.addAlarm(13, now - 3600, 1, "daily");
		LocalNotify.addAlarm(14, now + 60, 2, "weekly");
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(3, set.size());
		ShadowAlarmManager.ScheduledAlarm once = null;
		for (ShadowAlarmManager.ScheduledAlarm a : set) {
			int index = shadowOf(a.operation).getSavedIntent().getIntExtra("index", 0);
			// With now = 10000 s, alarm 11 fires at 13600000 ms with no interval. Alarm 13 was due
			// at 6400000 ms and is pushed one day on to 92800000 ms, repeating every DAY. Alarm 14
			// repeats every 7 * DAY.
			long[] expected = index == 11 ? new long[] {(now + 3600) * 1000, 0}
					: index == 13 ? new long[] {(now - 3600) * 1000 + DAY, DAY}
					: new long[] {(now + 60) * 1000, 7 * DAY};
			assertArrayEquals(expected, new long[] {a.triggerAtTime, a.interval});
			if (index == 11) {
				once = a;
			}
		}

		// Clearing these mimics a fresh process, so the receiver must fall back to the app_name
		// string and the icon_kof drawable.
		LocalNotify.s_iconid = 0; // the alarm fires in a process where LocalNotify.init never ran
		LocalNotify.s_strAppName = "";
		new LocalNotifyReceiver().onReceive(app(), shadowOf(once.operation).getSavedIntent());
		// The notification is posted under the alarm's own index, 11.
		Notification posted = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(11);
		assertEquals(app().getString(id("app_name", "string")), posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("once", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(id("icon_kof", "drawable"), posted.getSmallIcon().getResId());

		// cancelAllAlarm removes all three scheduled alarms, not only the one that fired.
		LocalNotify.cancelAllAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void deviceInfoAnswersFromTheDevice() throws Exception {
		MyGame game = launchAgreed();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1500 MB plus one byte: the result is in whole megabytes and the extra byte is dropped,
		// giving 1500.
		memory.availMem = 1500L * 1024 * 1024 + 1;
		shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(1500, game.getCurFreeMemSize());

		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// Only a Wi-Fi type name is reported as "WIFI"; a mobile network gives "OTHERS", and no
		// network gives "no connection" with checkNetwork false.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals("WIFI", game.getCurNetWorkType());
		assertTrue(GameApp.checkNetwork(game));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals("OTHERS", game.getCurNetWorkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("no connection", game.getCurNetWorkType());
		assertFalse(GameApp.checkNetwork(game));

		WifiInfo wifi = app().getSystemService(WifiManager.class).getConnectionInfo();
		shadowOf(wifi).setMacAddress("0A:1B:2C:3D:4E:5F");
		shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// The MAC is returned exactly as the device reports it, upper-case with colons.
		assertEquals("0A:1B:2C:3D:4E:5F", game.getMacAddress());

		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		// The resolution is width and height in pixels joined by "x"; the width and height methods
		// return the same numbers as strings.
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, game.getScreenResolution());
		assertEquals(dm.widthPixels + "", game.getScreenWidthInfo());
		assertEquals(dm.heightPixels + "", game.getScreenHeightInfo());
		assertSame(game.getAssets(), GameApp.getAssetManager());
	}

	/** A connected network as the device names it. */
	private static NetworkInfo network(int type, String typeName) {
		// ShadowNetworkInfo.newInstance sets no type name, so mTypeName is set by reflection
		// because getTypeName returns that field.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void phoneStatePromptIsAskedUntilConfirmedThenRequests() throws Exception {
		MyGame game = launchAgreed();
		game.doPhoneStateInit();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Reset to false so the test can see that cancelling the prompt turns bugly on without any
		// permission request.
		FlurryAppManager.use_bugly = false;
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
		idle();
		assertTrue(FlurryAppManager.use_bugly);
		assertNull(shadowOf(game).getLastRequestedPermission());

		// After a cancel the prompt is shown again as a new dialog; after a confirm, later calls
		// show nothing new, so the latest dialog stays the second one.
		game.doPhoneStateInit();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
		idle();
		assertRequested(game, GameApp.REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS, permission.READ_PHONE_STATE);
		game.doPhoneStateInit();
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voiceAsksForAudioOncePhoneStateIsGrantedAndPhoneResultIsRouted() throws Exception {
		MyGame game = launchAgreed();
		shadowOf(app()).grantPermissions(permission.READ_PHONE_STATE);
		// With READ_PHONE_STATE already granted, doZenviRoInit goes straight on to request
		// RECORD_AUDIO under its own request code.
		game.doZenviRoInit();
		assertRequested(game, GameApp.REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS, permission.RECORD_AUDIO);
		assertFalse(GameApp.checkHaveAUDIOPermission());
		shadowOf(app()).grantPermissions(permission.RECORD_AUDIO);
		assertTrue(GameApp.checkHaveAUDIOPermission());

		String[] phone = {permission.READ_PHONE_STATE};
		FlurryAppManager.use_bugly = false;
		// A denied phone-state result leaves bugly off; a granted one turns it on.
		game.onRequestPermissionsResult(GameApp.REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS, phone, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(FlurryAppManager.use_bugly);
		game.onRequestPermissionsResult(GameApp.REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS, phone, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(FlurryAppManager.use_bugly);
	}

	/**
	 * Checks the last request's code and that it asked for exactly the one permission.
	 */
	private static void assertRequested(MyGame game, int code, String perm) {
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		assertArrayEquals(new String[] {perm}, request.requestedPermissions);
	}

	@Test
	public void buglyStartsWithTheChannelAndLuaErrorsWaitForIt() throws Exception {
		// An error reported before launch is not uploaded later; only the one reported after bugly
		// started shows in the log.
		FlurryAppManager.UploadLuaError("early");
		launchAgreed();
		assertTrue(FlurryAppManager.use_bugly);
		// Bugly is started with the channel string from the app's resources.
		assertEquals(app().getString(id("channel", "string")), CrashReport.getAppChannel());
		FlurryAppManager.UploadLuaError("late");
		List<String> uploads = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAppManager")) {
			if (item.msg.startsWith("bugly UploadLuaError")) {
				uploads.add(item.msg);
			}
		}
		assertEquals(List.of("bugly UploadLuaError late"), uploads);

		// onceArray is a private static list, read by reflection to see which event names were
		// recorded as once-only.
		Field once = FlurryAppManager.class.getDeclaredField("onceArray");
		once.setAccessible(true);
		List<?> onceNames = (List<?>) once.get(null);
		// While the first-install flag is set, events get the "_FirstInstall" suffix and a name
		// logged twice is recorded in onceArray only once.
		FlurryAppManager.setIsFirstInstallGame(true);
		FlurryAppManager.LogEvent("ShellLogin");
		FlurryAppManager.LogEvent("ShellLogin");
		assertEquals("_FirstInstall", FlurryAppManager.GetSuffixString());
		assertEquals(1, Collections.frequency(onceNames, "ShellLogin"));
		// With the flag cleared, event names are no longer added to onceArray.
		FlurryAppManager.setIsFirstInstallGame(false);
		FlurryAppManager.LogEvent("ShellShop");
		assertFalse(onceNames.contains("ShellShop"));
	}

	@Test
	public void crashHandlerPassesOtherExceptionsToThePreviousHandler() {
		List<Throwable> passedOn = new ArrayList<>();
		// The recording handler must be the default before init, so CrashHandler saves it as the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		CrashHandler.getInstance().init();
		IllegalStateException crash = new IllegalStateException("crash");
		// An ordinary exception is handed on to the previous handler unchanged.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), passedOn);
		// A SecurityException ends the process instead of being passed on, so the recorded list
		// still holds one entry.
		assertTrue(exits(() -> CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new SecurityException())));
		assertEquals(1, passedOn.size());
	}
}
