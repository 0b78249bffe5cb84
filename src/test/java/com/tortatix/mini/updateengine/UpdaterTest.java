/*
 * Robolectric tests for the update engine. They cover UpdateEngineActivity's screen with its
 * animations, progress text, dialogs and native callbacks, AppUpdateManager's tables built from
 * the server meta files, and AppUpdateService's APK download with resume and failure notices. A
 * local UpdateFileServer serves a folder, and the JVM's HTTP proxy properties send the app's fixed
 * URLs to it. The app's AsyncTasks run on one background thread, so settle() can wait for them and
 * then idle the main looper to deliver their results. Each test launches MyGame, whose onCreate
 * requests the meta, and then opens the update screen through startGame or starts the service
 * directly.
 */
package com.tortatix.mini.updateengine;

import static com.tortatix.mini.kof97.FreshProcess.exits;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.dorrolin.kof97ol.guopan.R;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.mini.kof97.FreshProcess;
import com.tortatix.mini.kof97.LedoDialog;
import com.tortatix.mini.stub.UpdateFileServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update screen, the server meta and the app update, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	/**
	 * A path relative to the working directory, holding the update files and meta shipped with the
	 * server.
	 */
	private static final File SHIPPED = new File("stubs/server/updatefiles");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One thread only, so an empty task submitted later completes after every earlier one.
	 */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private HttpServer server;
	private File served;

	@Before
	public void setUp() throws Exception {
		// the app's AsyncTasks run on this one background thread, so a test can wait for them
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		FreshProcess.reset();
	}

	@After
	public void tearDown() {
		// Stops the server and clears the proxy properties so a later test's requests do not go to
		// a closed port.
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
		tasks.shutdownNow();
	}

	/** Serves folder on a free port; the app's URLs (127.0.0.1:18080 in res/) reach it as their proxy. */
	private int serve(File folder) throws Exception {
		server = UpdateFileServer.start(0, folder);
		served = folder;
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/** A folder with the forced-update file (verCode) and an APK of n bytes; no meta files. */
	private byte[] serveApk(int verCode, int n) throws Exception {
		File root = tmp.newFolder();
		int port = serve(root);
		// Filling with i % 251 gives content that does not repeat on 256-byte boundaries, so a
		// shifted or misplaced chunk fails the byte comparison.
		byte[] apk = new byte[n];
		for (int i = 0; i < n; i++)
			apk[i] = (byte) (i % 251);
		File dir = new File(root, "update/apk");
		dir.mkdirs();
		Files.write(new File(dir, "kof97.apk").toPath(), apk);
		// ver.json is a one-element array with verCode as a string and apkurl pointing at this
		// server's APK.
		Files.write(new File(dir, "ver.json").toPath(), ("[{\"verCode\":\"" + verCode + "\",\"apkurl\":\"http://127.0.0.1:"
				+ port + "/update/apk/kof97.apk\"}]").getBytes(StandardCharsets.UTF_8));
		return apk;
	}

	/** Runs the requests started so far and delivers their results on the main thread. */
	private void settle() throws Exception {
		// The empty task finishes only after every earlier request on the single thread; idling
		// then runs the results they posted to the main thread.
		tasks.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times; each round sleeps 10 ms for other threads and moves the main
		// looper on 100 ms so delayed posts and animations advance.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	/** MyGame launched (its onCreate asks the server for the meta) and the requests answered. */
	private MyGame launch() throws Exception {
		// settle() lets the meta requests made in onCreate complete before the test goes on.
		MyGame game = Robolectric.buildActivity(MyGame.class).setup().get();
		settle();
		return game;
	}

	private static ActivityController<UpdateEngineActivity> openUpdateScreen(MyGame game) {
		// startGame starts the update screen for a result; its intent is taken from the shadow and
		// the screen is built with it.
		game.startGame();
		Intent update = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UpdateEngineActivity.class, update).setup();
	}

	private static String text(UpdateEngineActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Dialog dialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only when it is a showing LedoDialog whose title or message
		// equals text, else null, so assertNull confirms a dialog was dismissed.
		if (!(d instanceof LedoDialog) || !d.isShowing())
			return null;
		TextView title = d.findViewById(R.id.ledo_title), message = d.findViewById(R.id.message);
		return text.equals(title.getText().toString()) || text.equals(message.getText().toString()) ? d : null;
	}

	private static void click(Dialog d, int button) {
		d.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The native updater calls these private callbacks through JNI. */
	private static void fromNative(String name, String... args) throws Exception {
		// Every callback takes only Strings; the methods are static, so they are invoked with a
		// null receiver and the looper is idled to run what they post.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = UpdateEngineActivity.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(null, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notice is posted under id 0; this returns its text, or null if nothing is
		// posted.
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void updateScreenPlaysCgCopiesAssetsUpdatesAndHandsBackToGame() throws Exception {
		serve(SHIPPED);
		MyGame game = launch();
		// An older version.meta (version 0) makes the packaged one be copied over it, and removing
		// cgsetting makes the CG play.
		File artres = new File(UpdateEngineActivity.getAssetsOutDir(), "artres");
		artres.mkdirs();
		Files.write(new File(artres, "version.meta").toPath(), "<artres version=\"0\" />".getBytes());
		new File(UpdateEngineActivity.getAssetsOutDir(), "cgsetting").delete();

		ActivityController<UpdateEngineActivity> controller = openUpdateScreen(game);
		UpdateEngineActivity screen = controller.get();
		ImageView baby = screen.findViewById(R.id.imageView);
		AnimationDrawable loading = (AnimationDrawable) baby.getDrawable();
		// The loading animation runs in a loop until touched.
		assertTrue(loading.isRunning() && !loading.isOneShot());
		waitFor(screen::isFinishing);

		// The screen finishes by itself with result code 99999999, once it has recorded the CG as
		// played and copied patcher.xml.
		assertEquals(99999999, shadowOf(screen).getResultCode());
		assertEquals("yes", Utils.loadConfig(UpdateEngineActivity.getAssetsOutDir() + "/cgsetting").get("played"));
		assertTrue(new File(UpdateEngineActivity.getAssetsOutDir(), "patcher.xml").exists());
		// the packaged version.meta (1) replaced the older copy (0)
		assertEquals("当前版本: 1", text(screen, R.id.textViewCurVer));
		assertEquals("最新版本: 1", text(screen, R.id.textViewNewVer));
		assertEquals("100%", text(screen, R.id.textViewPercent));

		// the native side eases the bar from one percent to another; a later fixed step cancels an easing
		UpdateEngineActivity.NotifyStep(10, 13, 1);
		// The first easing reaches 13%; the second, toward 90, is checked at its starting 20%.
		waitFor(() -> "13%".equals(text(screen, R.id.textViewPercent)));
		UpdateEngineActivity.NotifyStep(20, 90, 60);
		waitFor(() -> "20%".equals(text(screen, R.id.textViewPercent)));
		UpdateEngineActivity.NotifyStep(50, 50, 0);
		// The fixed step to 50 cancels the running easing, so after 1.2 seconds the text still
		// reads 50%.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50%", text(screen, R.id.textViewPercent));

		// a touch plays "fall" once, then the loading animation again
		baby.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(((AnimationDrawable) baby.getDrawable()).isOneShot());
		// After 400 ms the one-shot animation has ended and the looping loading animation is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(((AnimationDrawable) baby.getDrawable()).isOneShot());

		// Passing the screen's result to the game builds the GL view; destroying the screen clears
		// the image's drawable.
		shadowOf(game).receiveResult(screen.getIntent(), 99999999, shadowOf(screen).getResultIntent());
		assertNotNull(game.mGLView);
		controller.destroy();
		assertNull(baby.getDrawable());
	}

	@Test
	public void updateScreenDialogsGoOnRetryOrExit() throws Exception {
		serve(SHIPPED);
		UpdateEngineActivity screen = openUpdateScreen(launch()).get();
		waitFor(screen::isFinishing);

		// Back asks before exiting; "no" dismisses the dialog and the screen stays.
		screen.onBackPressed();
		click(dialog("确定要退出游戏吗？"), R.id.no);
		assertNull(dialog("确定要退出游戏吗？"));

		((TextView) screen.findViewById(R.id.textViewPercent)).setText("");
		// The size argument appears in the dialog text as 120MB.
		fromNative("NotifyDownLoadSizeTooLarge", "120");
		click(dialog("此次更新较大，共计120MB，是否继续？"), R.id.yes);
		assertEquals("100%", text(screen, R.id.textViewPercent));

		// After a failure "yes" retries, and the bar refills to 100%; on the next failure "no"
		// ends the app.
		fromNative("NotifyFail");
		((TextView) screen.findViewById(R.id.textViewPercent)).setText("");
		click(dialog("更新失败"), R.id.yes);
		waitFor(() -> "100%".equals(text(screen, R.id.textViewPercent)));

		fromNative("NotifyFail");
		assertTrue(exits(() -> click(dialog("更新失败"), R.id.no)));
	}

	@Test
	public void serverMetaFillsTablesAndChecksFiles() throws Exception {
		serve(SHIPPED);
		MyGame game = launch();

		// The meta fills both directions of the mapping: name s1 to id 1 and id 1 to name s1.
		assertEquals("1", AppUpdateManager.serverUpdateNameList.get("s1"));
		assertEquals("s1", AppUpdateManager.serverUpdateIdList.get("1"));
		assertEquals("服务器维护中，请稍后再试", AppUpdateManager.updatetip);
		assertTrue(AppUpdateManager.getServersUpdate() && AppUpdateManager.getServersVersion());
		assertFalse(AppUpdateManager.hasNewVersion(game));

		// serverversion.meta maps the MD5 of the served APK to its SHA-1
		File apk = new File(SHIPPED, "update/apk/kof97.apk");
		assertTrue(AppUpdateManager.checkServerVersion(apk.getPath()));
		File other = tmp.newFile();
		Files.write(other.toPath(), "something else".getBytes());
		// Content that has no entry in the meta is rejected.
		assertFalse(AppUpdateManager.checkServerVersion(other.getPath()));
	}

	@Test
	public void failedRequestReachesOnNetInterruptAndLeavesTablesEmpty() throws Exception {
		int port = serve(SHIPPED);
		MyGame game = launch();
		// The server is stopped after launch, so the next request cannot connect.
		server.stop(0);
		server = null;

		AppUpdateManager.TestHttpAddress(game);
		String[] got = new String[1];
		// The listener records the thread its callback runs on, or the result if one arrives.
		AppUpdateManager.RequestGetInfo("http://127.0.0.1:" + port + "/update/meta/serverupdate.meta", new KnightNetTaskListener() {
			@Override
			public void onNetInterrupt() {
				got[0] = "interrupted on " + Thread.currentThread().getName();
			}

			@Override
			public String getResult(String strResult) {
				got[0] = strResult;
				return null;
			}
		});
		settle();

		// The failure is delivered as onNetInterrupt on the main thread, not on the request
		// thread.
		assertEquals("interrupted on " + Looper.getMainLooper().getThread().getName(), got[0]);
		// After the failure the tables are empty, so neither the version check nor the APK check
		// passes.
		assertTrue(AppUpdateManager.serverUpdateNameList.isEmpty() && AppUpdateManager.serverVersionList.isEmpty());
		assertFalse(AppUpdateManager.hasNewVersion(game));
		assertFalse(AppUpdateManager.checkServerVersion(new File(SHIPPED, "update/apk/kof97.apk").getPath()));
	}

	@Test
	public void newerVersionOffersUpdateDownloadsApkAndOpensInstaller() throws Exception {
		// verCode 2 makes the update screen offer an app update; the APK is 300000 bytes.
		byte[] apk = serveApk(2, 300000);
		MyGame game = launch();
		UpdateEngineActivity screen = openUpdateScreen(game).get();
		// The upgrade dialog appears once the screen has read ver.json from the server.
		waitFor(() -> dialog("软件升级") != null);
		click(dialog("软件升级"), R.id.yes);

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1; the download then runs in the background.
		Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
		Intent[] installer = new Intent[1];
		waitFor(() -> {
			// Pops started activities until an ACTION_VIEW intent, the installer, is found.
			for (Intent i; installer[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				installer[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
			return installer[0] != null;
		});

		File downloaded = new File(game.getExternalFilesDir(null), "gameapk/kof97.apk");
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The APK is opened through the app's FileProvider authority rather than as a file path.
		assertEquals("content://com.dorrolin.kof97ol.guopan.ledo.fileprovider/gameapk_external/kof97.apk",
				installer[0].getData().toString());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, installer[0].getFlags());
		// 300000 bytes is about 0.286 MB, shown as 0.29MB after the downloaded amount and ahead of
		// the percentage.
		assertTrue(text(screen, R.id.textViewInfo), text(screen, R.id.textViewInfo).matches("0\\.\\d\\dMB/0\\.29MB  \\d+\\.\\d\\d%"));
		assertEquals("下载完成,点击安装。", notice());
	}

	@Test
	public void downloadResumesPartialFileAndFailurePostsNotice() throws Exception {
		byte[] apk = serveApk(2, 250000);
		MyGame game = launch();
		File partial = new File(game.getExternalFilesDir(null), "gameapk/kof97.apk");
		partial.getParentFile().mkdirs();
		// The first 120000 bytes are already on disk; the service must append the rest so the file
		// ends equal to the full APK.
		Files.write(partial.toPath(), Arrays.copyOf(apk, 120000));

		Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
		waitFor(() -> "下载完成,点击安装。".equals(notice()));
		assertArrayEquals(apk, Files.readAllBytes(partial.toPath()));

		// the APK is gone from the server (404): the download fails and says so
		partial.delete();
		new File(served, "update/apk/kof97.apk").delete();
		// Start id 2; after the 404 the service posts the failure notice and stops itself.
		AppUpdateService failing = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 2).get();
		waitFor(() -> "下载失败，请重新开启客户端重试！".equals(notice()));
		assertTrue(shadowOf(failing).isStoppedBySelf());
	}

	@Test
	public void staleApkIsDownloadedAgainAndUnreachableServerFails() throws Exception {
		byte[] apk = serveApk(3, 150000);
		MyGame game = launch();
		// an older package of the same size, left from before the server's one
		File old = new File(game.getExternalFilesDir(null), "gameapk/kof97.apk");
		old.getParentFile().mkdirs();
		// The old file has the same size but is dated a day before the served one, so it is
		// downloaded again and its zeros are replaced.
		Files.write(old.toPath(), new byte[apk.length]);
		old.setLastModified(new File(served, "update/apk/kof97.apk").lastModified() - 86400000L);
		Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
		waitFor(() -> "下载完成,点击安装。".equals(notice()));
		assertArrayEquals(apk, Files.readAllBytes(old.toPath()));

		// the server cannot be reached: a partial file is no finished download
		Files.write(old.toPath(), Arrays.copyOf(apk, 1000));
		// With the server down, the 1000-byte partial file must end in the failure notice, not a
		// completed download.
		server.stop(0);
		server = null;
		Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 2);
		waitFor(() -> "下载失败，请重新开启客户端重试！".equals(notice()));
	}
}
