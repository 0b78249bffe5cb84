/*
 * Robolectric tests that take MyGame past the update screen with FreshProcess.gameAfterUpdate()
 * and then check the game's view tree and the launch overlay. They also check that Lua-bound calls
 * reach the bridge only after GameApp.NotifyInitOK, and how the Wi-Fi MAC is handed to the native
 * library. Results are read from ShadowLog messages under fixed tags and from a local HttpServer.
 * Work queued on the GL thread is drained with a latch before any log sequence is compared, so the
 * comparison sees every event queued so far.
 */
package com.tortatix.mini.kof97;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorrolin.kof97ol.guopan.MyGame;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game view after the update screen, Lua-bound calls and the device MAC. */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

	/**
	 * Runs before every test so static GameApp state from an earlier test cannot change the
	 * outcome of a later one.
	 */
	@Before
	public void freshProcess() throws Exception {
		FreshProcess.reset();
	}

	/** Waits until everything queued on the game's GL thread so far has run. */
	private static void flushGLThread(MyGame game) throws InterruptedException {
		// queueEvent runs events in order, so once this latch counts down every event queued
		// before it has run; the 5 second limit makes a stuck GL thread fail the test instead of
		// hanging it.
		CountDownLatch done = new CountDownLatch(1);
		game.mGLView.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Keeps the messages in logging order so tests can compare exact sequences, not just
	 * membership.
	 */
	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	private static void waitForLog(String tag, String msg) throws InterruptedException {
		// The message is logged from a background thread, so this polls up to 500 times at 10 ms
		// (about 5 seconds); on failure the assert message lists everything logged under the tag.
		for (int i = 0; i < 500 && !logs(tag).contains(msg); i++) {
			Thread.sleep(10);
		}
		assertTrue(tag + ": " + logs(tag), logs(tag).contains(msg));
	}

	@Test
	public void updateEndBuildsGameViewAndInitOkRemovesOverlay() throws Exception {
		MyGame game = FreshProcess.gameAfterUpdate();

		// The content view's first child is the game frame: the edit text sits at index 0 and the
		// GL view at index 1.
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
		assertSame(game.mGLView, frame.getChildAt(1));
		// Until init completes, the launch overlay hangs directly off the content view with its
		// loading animation running.
		ViewGroup overlay = GameApp.m_launchLayout;
		assertSame(game.findViewById(android.R.id.content), overlay.getParent());
		assertTrue(((AnimationDrawable) GameApp.m_launchView_loading.getBackground()).isRunning());

		GameApp.NotifyInitOK();
		// NotifyInitOK posts its work to the main looper, so the looper is idled before checking
		// that the overlay was emptied and the static reference cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GameApp.m_launchLayout);
		assertEquals(0, overlay.getChildCount());
		assertTrue(GameApp.IsGameInitOk);
	}

	@Test
	public void luaCallsReachBridgeOnGLThreadOnlyAfterInitOk() throws Exception {
		List<String> queries = new ArrayList<>();
		// Port 0 picks a free port; the handler records each query string and always answers code
		// 1000 with the pairs a=1 and b=2.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/getservers", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "{\"code\":1000,\"datas\":{\"a\":\"1\",\"b\":\"2\"}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			MyGame game = FreshProcess.gameAfterUpdate();
			// A level of 150 on a scale of 200 must be reported as 75, as the bridge log below
			// expects.
			Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150).putExtra("scale", 200)
					.putExtra("status", 2);
			game.sendBroadcast(battery);
			shadowOf(Looper.getMainLooper()).idle();
			// These calls come before NotifyInitOK, so none may reach the bridge log; the download
			// still runs and logs code1000, which shows the request was made and only its result
			// was dropped.
			GameApp.OnPlatformBuyComplet("early");
			JniProxy.OnJavaCallLuaFunctionByTag("Tag.Early", "x");
			GameApp.DownloadMyServerInfos(base, "early");
			waitForLog("DownloadMyServerInfos", " DownloadMyServerInfos code1000");

			// After init the same calls must each reach the bridge on the GL thread, in the order
			// asserted below.
			GameApp.NotifyInitOK();
			game.sendBroadcast(battery);
			shadowOf(Looper.getMainLooper()).idle();
			GameApp.OnPlatformBuyComplet("order1");
			JniProxy.OnJavaCallLuaFunctionByTag("Tag.Late", "y");
			GameApp.DownloadMyServerInfos(base, "late");
			// The download answers on another thread, so wait for its bridge call first, then
			// flush the GL thread so everything queued before it has run.
			waitForLog("Cocos2dxLuaJavaBridge", "GlobalSystemInfo.OnDownloadMyServerInfosResult(a:1,b:2) on GLThread");
			flushGLThread(game);

			assertEquals(List.of("GlobalSystemInfo.SetAndroidBatteryLevel(level=75) on GLThread",
					"GlobalSystemInfo.SetAndroidBatteryStatus(status=2) on GLThread",
					"GlobalSystemInfo.OnPlatformBuyComplet(order1) on GLThread",
					"Tag.Late(y) on GLThread",
					"GlobalSystemInfo.OnDownloadMyServerInfosResult(a:1,b:2) on GLThread"), logs("Cocos2dxLuaJavaBridge"));
			// Both downloads reached the server, the early one included, with the account passed
			// through next to plat=demo.
			assertEquals(List.of("plat=demo&account=early", "plat=demo&account=late"), queries);
		} finally {
			// Stopped in finally so a failing assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void macAddressReachesTheGameLibraryAsBytes() throws Exception {
		MyGame game = FreshProcess.gameAfterUpdate();
		// Grants ACCESS_WIFI_STATE so the MAC can be read through WifiManager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress("a4:5e:60:e1:23:45"); // as Android reports it, in lower case
		shadowOf(wifi).setConnectionInfo(info);
		game.setMacAddress();

		// The colons are dropped and the letters upper-cased, so "a4:5e:60:e1:23:45" becomes
		// "A45E60E12345".
		assertEquals(List.of("nativeSetMAC(A45E60E12345)"), logs("libgame"));
	}
}
