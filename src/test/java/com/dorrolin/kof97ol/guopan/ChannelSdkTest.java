/*
 * Robolectric tests that drive MyGame from launch through the splash and update screens, then
 * exercise login, account change, real-name queries, purchases, role data, pay values and platform
 * exit through JniProxy and GameApp. The checks look at what the SDK object recorded and what the
 * game library was handed, which are log lines tagged libgame. The helpers build on one another:
 * launched, splashEnded, updateEnded, gameView, login and loggedIn each add one step to the state
 * before. Every test starts from FreshProcess.reset and captures System.out, so callback text that
 * is printed can be asserted.
 */
package com.dorrolin.kof97ol.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.tortatix.mini.kof97.FreshProcess.exits;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.LocalGPApi;
import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.FreshProcess;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.JniProxy;
import com.tortatix.mini.kof97.SystemUIUtil;
import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fendebex.framework.protocol.FendeBexAgent;
import sdkplugin.framework.protocol.PluginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The channel SDK as MyPlatform and JniProxy join it, against the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
	/**
	 * Captures everything printed during a test; printed() decodes it as UTF-8.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so the real System.out can be put back after each test.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Set by launched(). The later helpers and await depend on it, so every test must launch
	 * first.
	 */
	private MyGame game;

	@Before
	public void freshProcess() throws Exception {
		// Statics survive between tests in one process, so each test first puts them back to
		// launch values.
		FreshProcess.reset();
		// Autoflush is on, so text is in the buffer as soon as println returns.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void restoreStdout() {
		System.setOut(stdout);
	}

	private static void idle() {
		// Runs the main-looper tasks due within the next 10 ms of virtual time, which lets posted
		// callbacks and short delays fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static Intent nextStarted() {
		// Pops the next activity intent started through the application, or returns null when none
		// is pending.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A launch after the agreement was accepted, up to the splash screen. */
	private Intent launched() throws Exception {
		// Writes the acceptance file into the app's external files directory before the activity
		// is built, so the launch finds the agreement already accepted.
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "useragree"))) {
			w.write("useragreed=yes\n");
		}
		// setup() takes the activity through create, start, resume and visible.
		game = Robolectric.buildActivity(MyGame.class).setup().get();
		idle(); // the logo video plays and ends, the splash screen is started
		return nextStarted();
	}

	/** The splash has ended: network check passed, platform created. */
	private void splashEnded() throws Exception {
		Intent splash = launched();
		// Delivers result code 12345687 for the splash request; idle then lets the posted
		// follow-up work run.
		shadowOf(game).receiveResult(splash, 12345687, null);
		idle();
	}

	/** As the update screen leaves it: game library loaded, result 99999999, game view built. */
	private void updateEnded() {
		Intent update = nextStarted();
		// Fails fast when the screen started after the splash is not the update screen.
		assertEquals(UpdateEngineActivity.class.getName(), update.getComponent().getClassName());
		// Loads the game library directly, because this helper never builds the update screen
		// itself.
		SystemUIUtil.LoadGameSo();
		shadowOf(game).receiveResult(update, 99999999, null);
		idle();
	}

	private void gameView() throws Exception {
		splashEnded();
		updateEnded();
	}

	private void login() throws Exception {
		// Granted up front, so login does not stop at the storage permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		JniProxy.login();
		// Login finishes asynchronously; code 0 reaching native marks a successful sign-in.
		await(() -> natives().contains("nativeOnLogined(0)"));
	}

	private void loggedIn() throws Exception {
		gameView();
		login();
	}

	private static LocalGPApi sdk() {
		// Casts to LocalGPApi to reach the fields it records, such as mLastPayment and
		// mLastPlayerInfo.
		return (LocalGPApi) GPApiFactory.getGPApi();
	}

	private static List<String> logs(String tag) {
		List<String> msgs = new ArrayList<>();
		// Copies only the message text of each log entry with that tag, oldest first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	/** What the game library (libgame stand-in) was handed. */
	private static List<String> natives() {
		return logs("libgame");
	}

	/** Lets worker threads, the main looper and the GL thread run until cond holds. */
	private void await(BooleanSupplier cond) throws Exception {
		// At most 100 rounds of 50 ms sleep, about five seconds; after that the final assert
		// reports the native log.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
			// Queues a no-op on the GL thread and waits for it, so everything queued there earlier
			// has run.
			CountDownLatch gl = new CountDownLatch(1);
			game.mGLView.queueEvent(gl::countDown);
			// Fails if the GL thread does not answer within 5 seconds.
			assertTrue(gl.await(5, TimeUnit.SECONDS));
		}
		// The message lists every native call seen, which shows where the flow stopped.
		assertTrue(natives().toString(), cond.getAsBoolean());
	}

	private String printed() throws Exception {
		return out.toString("UTF-8");
	}

	@Test
	public void sdkInitAfterNetworkCheckReachesGameApp() throws Exception {
		splashEnded();
		assertNotNull(game.m_platform); // network up: platform created, its SDK init waits for the game view
		assertFalse(game.isInitSDKSuccess());
		assertEquals(sdk().getVersion(), FendeBexAgent.getAgent().getSDKVersion()); // before the api is handed over
		// Cleared so that the assert below can only pass if the init-success callback sets it
		// again.
		FlurryAppManager.use_bugly = false;
		updateEnded(); // postinitializeGame: the SDK hands over its api, then answers the init
		assertTrue(game.isInitSDKSuccess());
		assertTrue(FlurryAppManager.use_bugly); // onInitSDKSuccess ran
		// FreshProcess.reset sets this to false, so true here comes from the init path.
		assertTrue(JniProxy.usePlatformExit);
		assertEquals("xxgp", FendeBexAgent.getAgent().getChannelName());
	}

	@Test
	public void loginAsksForStorageThenReachesNativeAndAnswers() throws Exception {
		gameView();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // the SDK cannot sign in offline
		// Login asks for storage access first; the assert reads the first permission of the most
		// recent request.
		JniProxy.login();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		// Answers the request under code 2 with a denial; the login still goes on and then fails
		// offline with code 2.
		game.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED }); // login goes on either way
		await(() -> natives().contains("nativeOnLogined(2)"));
		// A failed login leaves the user id as an empty string.
		assertFalse(JniProxy.isLogined());
		assertEquals("", JniProxy.getUserID());

		// With the network back, the same login path now succeeds.
		shadowOf(cm).setActiveNetworkInfo(online);
		login();
		assertTrue(JniProxy.isLogined());
		assertFalse(JniProxy.getUserID().isEmpty());
		// The uid and token that JniProxy reports are the ones the SDK's login produced.
		assertEquals(sdk().getLoginUin(), JniProxy.getUserID());
		assertEquals(sdk().getLoginToken(), JniProxy.getSessionId());

		JniProxy.autoLogin(); // the successful login armed one replay, as 256
		JniProxy.autoLogin();
		await(() -> natives().contains("nativeOnLogined(256)"));
		// Exactly one 256 entry shows that the second autoLogin found the replay already used.
		assertEquals(1, natives().stream().filter("nativeOnLogined(256)"::equals).count());
	}

	@Test
	public void changeAccountLogsInAgainAndLogoutReachesNative() throws Exception {
		loggedIn();
		String first = JniProxy.getUserID();
		JniProxy.changeAccount();
		// Waiting for a count of two waits for the second success, rather than matching the first
		// one again.
		await(() -> natives().stream().filter("nativeOnLogined(0)"::equals).count() == 2);
		assertNotEquals(first, JniProxy.getUserID());
		assertTrue(JniProxy.isLogined());

		// Logout clears the session at once; the native callbacks follow asynchronously.
		JniProxy.logoutPlatform();
		assertFalse(JniProxy.isLogined());
		assertEquals("", JniProxy.getSessionId());
		await(() -> natives().contains("nativeOnLogined(3)"));
		// The order is checked as well: both logins, then the logout callback, then login code 3.
		assertEquals(List.of("nativeOnLogined(0)", "nativeOnLogined(0)", "nativeOnLogout()", "nativeOnLogined(3)"), natives());
	}

	@Test
	public void realNameIsQueriedAfterLogin() throws Exception {
		gameView();
		// Real-name support is reported before anyone signs in.
		assertTrue(JniProxy.IsSupportRealName());
		// nobody signed in: not certified, and the cert window cannot open
		((PluginUser) FendeBexAgent.getAgent().getUserPlugin()).invokeQueryCertInfo();
		idle();
		assertFalse(JniProxy.IsRealName());
		assertTrue(printed().contains("调起实名弹窗失败"));

		login();
		assertFalse(JniProxy.IsRealName());
		// The age stays 0 when certification was not completed.
		assertEquals(0, JniProxy.GetRealNameAge());
		assertTrue(printed().contains("玩家本次取消实名认证")); // the cert window was offered and cancelled
	}

	@Test
	public void purchaseBuildsCheckedPaymentAndStandInAnswersUnpaid() throws Exception {
		loggedIn();
		// The asserts below map the arguments: order id order1, item id 7 sent as text, count 2,
		// price 6.5, server 3 (also in mReserved), nickname Kyo and player id r9.
		JniProxy.purchase("order1", 7, "gem", 2, 6.5f, 3, "ali", "Kyo", "r9", "12");
		idle();
		GPSDKGamePayment p = sdk().mLastPayment;
		assertEquals("order1", p.mSerialNumber);
		assertEquals("7", p.mItemId);
		assertEquals("gem", p.mItemName);
		assertEquals(2, p.mItemCount);
		assertEquals(6.5f, p.mItemPrice, 0);
		assertEquals("3", p.mServerId);
		assertEquals("3", p.mReserved);
		// The server name is sent empty even though a server id is given.
		assertEquals("", p.mServerName);
		assertEquals("r9", p.mPlayerId);
		assertEquals("Kyo", p.mPlayerNickName);
		// The rate arrives as 10, a value that is not among the arguments.
		assertEquals(10f, p.mRate, 0);
		assertSame(game, p.mCurrentActivity);
		// While payments are not accepted, the SDK object answers unpaid, and that callback's text
		// is printed to System.out.
		assertTrue(printed().contains("支付回调:用户取消"));

		String json = "{\"orderNo\":\"o2\",\"itemId\":\"x\",\"itemName\":\"gem\",\"itemNum\":\"1\",\"price\":\"6\","
				+ "\"serviceID\":\"3\",\"payType\":\"ali\",\"roleName\":\"Kyo\",\"roleID\":\"r9\",\"rate\":\"10\",\"roleLevel\":\"5\"}";
		assertEquals(0, GameApp.purchaseWithJson(json)); // itemId is not a number: nothing is sent
		idle();
		// The same object as before, so no new payment reached the SDK.
		assertSame(p, sdk().mLastPayment);

		// A valid item id this time, but with no roleName key.
		assertEquals(0, GameApp.purchaseWithJson(json.replace("\"x\"", "\"7\"").replace("\"roleName\":\"Kyo\",", "")));
		idle();
		p = sdk().mLastPayment;
		assertEquals("o2", p.mSerialNumber);
		assertEquals("", p.mPlayerNickName); // keys after the missing roleName are left empty
		assertEquals("", p.mPlayerId);

		// This third variant drops the price key.
		Thread gl = new Thread(() -> GameApp.purchaseWithJson(json.replace("\"x\"", "\"7\"").replace("\"price\":\"6\",", "")));
		gl.start(); // as the game calls it, off the main thread
		gl.join();
		idle(); // no price: the purchase fails, nothing is sent
		assertSame(p, sdk().mLastPayment);

		// From here on, the SDK object reports payments as accepted.
		LocalGPApi.setPayAccepted(true);
		GameApp.purchaseWithJson(json.replace("\"x\"", "\"7\""));
		idle();
		// The full JSON with a numeric item id now yields the success text.
		assertTrue(printed().contains("支付回调:购买成功"));
	}

	@Test
	public void roleDataReachesPlayerInfoUpload() throws Exception {
		loggedIn();
		// Kyo_12.5 splits at the last underscore into nickname Kyo and balance 12.5, and role id 1
		// becomes player id "1".
		JniProxy.submitExtendDataToSDK(1, "Kyo_12.5", 30, 2, "S2");
		GPSDKPlayerInfo info = sdk().mLastPlayerInfo;
		// A plain role submission maps to type 100; createRole maps to 102, as the asserts below
		// show.
		assertEquals(100, info.mType);
		assertEquals("1", info.mPlayerId);
		assertEquals("Kyo", info.mPlayerNickName);
		assertEquals(12.5f, info.mBalance, 0);
		assertEquals("30", info.mGameLevel);
		assertEquals("2", info.mServerId);
		assertEquals("S2", info.mServerName);

		// In the JSON form, type createRole gives 102, and with no balance in the name the balance
		// is 0.
		JniProxy.submitExtendJsonDataToSDK("{\"roleID\":\"r9\",\"roleName\":\"Kyo\",\"roleLevel\":\"31\",\"zoneID\":\"3\","
				+ "\"zoneName\":\"S3\",\"type\":\"createRole\"}");
		info = sdk().mLastPlayerInfo;
		assertEquals(102, info.mType);
		assertEquals("r9", info.mPlayerId);
		assertEquals(0f, info.mBalance, 0);

		// In the eight-argument form the last argument picks the type, and enterWorld gives 100.
		GameApp.transferExtendDataToSDK("5", "Kyo", "32", "3", "2", "0", "camp", "enterWorld");
		info = sdk().mLastPlayerInfo;
		assertEquals(100, info.mType);
		assertEquals("5", info.mPlayerId);
		assertEquals("Kyo", info.mPlayerNickName);
		GameApp.transferExtendDataToSDK("5", "Kyo", "32", "3", "2", "0", "camp", "createRole");
		assertEquals(102, sdk().mLastPlayerInfo.mType);

		JniProxy.submitExtendDataToSDK(1, "Kyo_Kusanagi_7", 30, 2, "S2"); // only a number after the last "_" is the balance
		assertEquals("Kyo_Kusanagi", sdk().mLastPlayerInfo.mPlayerNickName);
		assertEquals(7f, sdk().mLastPlayerInfo.mBalance, 0);
		// With no number after the last underscore, the whole name is kept and the balance is 0.
		JniProxy.submitExtendDataToSDK(1, "Kyo_Kusanagi", 30, 2, "S2");
		assertEquals("Kyo_Kusanagi", sdk().mLastPlayerInfo.mPlayerNickName);
		assertEquals(0f, sdk().mLastPlayerInfo.mBalance, 0);
	}

	@Test
	public void shareValuesServerDealAndPlatformExit() throws Exception {
		gameView();
		assertEquals(0, GameApp.socialShareWithJson("{\"shareType\":\"Weixin\",\"title\":\"t\",\"subTitle\":\"s\","
				+ "\"content\":\"c\",\"link\":\"l\",\"picUrl\":\"p\"}"));
		idle();
		assertEquals(List.of(), logs("Cocos2dxLuaJavaBridge")); // this channel shares nothing

		// setValues fills the pay fields from userId, accessToken and callbackURL.
		JniProxy.setValues("{\"userId\":\"u1\",\"accessToken\":\"t1\",\"callbackURL\":\"cb\"}");
		MyPlatform platform = game.m_platform;
		assertEquals("u1", platform.m_userIDForPay);
		assertEquals("t1", platform.m_accessTokenForPay);
		assertEquals("cb", platform.m_payCallbackURLForPay);
		assertEquals(0, GameApp.SetValuesWithJson("{\"authToken\":\"a1\",\"openid\":\"o1\"}"));
		assertEquals("a1", platform.m_authTokenForPay);
		assertEquals("o1", platform.m_openIDForPay);
		GameApp.SetValuesWithJson("{\"openid\":\"o2\"}"); // no authToken: both are left empty
		assertEquals("", platform.m_authTokenForPay);
		assertEquals("", platform.m_openIDForPay);

		JniProxy.OnServerDealComplet("{\"productId\":\"p1\",\"orderId\":\"o1\"}");
		// Only productId and orderId were given, so the other fields appear empty in the channel
		// log line.
		assertTrue(logs("xxgp").contains("OnServerDealComplet call info, productId: p1, purchaseToken: , cporderId: , orderId: o1"));

		assertTrue(JniProxy.usePlatformExit);
		// exits catches the System.exit reached when the exit dialog is confirmed.
		assertTrue(exits(() -> {
			assertFalse(JniProxy.showExitScreen());
			idle(); // the SDK's exit dialog answers as a user who confirms
		}));
		assertTrue(game.isFinishing());
	}
}
