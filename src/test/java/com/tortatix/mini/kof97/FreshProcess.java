/*
 * Test support shared by the Robolectric tests. reset puts statics, the SDK object's sign-in and
 * pay flag, and a GLES 2.0 device configuration back to launch values, by direct assignment or by
 * reflection. gameAfterUpdate drives MyGame through a real update screen. exits runs code under a
 * security manager that turns System.exit into an exception, so the call can be detected without
 * ending the JVM.
 */
package com.tortatix.mini.kof97;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dorrolin.kof97ol.guopan.ChannelPlatformInterfaceImpl;
import com.dorrolin.kof97ol.guopan.MyGame;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.LocalGPApi;
import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.mini.view.DialogInvokeNew;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import mobi.normerio.lib.audio.TiklSounds;
import mobi.normerio.lib.net.ControlRxTx;
import sdkplugin.framework.protocol.PluginAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Robolectric runs every test in one process: each test starts from what a new process has. */
public class FreshProcess {

	/** Thrown instead of ending the JVM when the code calls System.exit. */
	private static class Exited extends SecurityException {
	}

	/** Puts back the app's statics (and the SDK stand-in's sign-in) as a new process starts with them, on a device with OpenGL ES 2.0. */
	public static void reset() throws Exception {
		// The major version sits in the high 16 bits and the minor in the low 16: 0x20000 >> 16
		// gives 2, with minor 0.
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gles2);
		// Private statics are reset through reflection with setStatic.
		setStatic(GameApp.class, "gameApp", null);
		setStatic(GameApp.class, "start", Boolean.TRUE);
		GameApp.IsGameInitOk = false;
		GameApp.m_launchView = GameApp.m_launchView_loading = null;
		GameApp.m_launchLayout = null;
		setStatic(UpdateEngineActivity.class, "m_FileDir", null);
		setStatic(UpdateEngineActivity.class, "m_AssetsDir", null);
		UpdateEngineActivity.cantChangeActivity = false;
		JniProxy.currentActivity = null;
		JniProxy.initialize(null, null);
		JniProxy.setAutoLogin(false);
		JniProxy.usePlatformExit = false;
		PluginAgent.mIGPApi = null;
		FlurryAppManager.use_bugly = false;
		FlurryAppManager.setIsFirstInstallGame(false);
		((List<?>) getStatic(FlurryAppManager.class, "onceArray")).clear();
		DialogInvokeNew.mNoticedialog = null;
		LedowebviewActivity.setLockState(false);
		setStatic(ChannelPlatformInterfaceImpl.class, "m_agentSDK", null);
		// Signs out the SDK object, so the next login starts with nobody signed in.
		GPApiFactory.getGPApi().logout();
		LocalGPApi.setPayAccepted(false);
		((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
		setStatic(TiklSounds.class, "instance", null);
		ControlRxTx.getInstance().stopRunning(); // an earlier test's voice connection would reconnect and register
		// Drops any default handler that an earlier test's app installed.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** MyGame as the update screen leaves it: result 99999999 handed back, game view built. */
	public static MyGame gameAfterUpdate() throws Exception {
		// Unlike ChannelSdkTest's helpers, this builds the real UpdateEngineActivity from the
		// intent MyGame started.
		MyGame game = Robolectric.buildActivity(MyGame.class).setup().get();
		game.startGame();
		Intent update = shadowOf(game).getNextStartedActivityForResult().intent;
		UpdateEngineActivity screen = Robolectric.buildActivity(UpdateEngineActivity.class, update).setup().get();
		// Up to 300 rounds, each 10 ms of real sleep plus 100 ms of looper time, until the screen
		// finishes; that is about 30 s of virtual time.
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Fails early if the screen finished with any other result code.
		assertEquals(99999999, shadowOf(screen).getResultCode());
		// Forwards the screen's own result intent back to MyGame.
		shadowOf(game).receiveResult(update, 99999999, shadowOf(screen).getResultIntent());
		return game;
	}

	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared by c itself, and setAccessible lets private
		// ones be written; a static final field would still refuse the set.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** True when r ends in System.exit. */
	public static boolean exits(Runnable r) {
		// The previous manager is put back in finally, whatever r does.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Both permission checks allow everything, so only checkExit changes behavior and the
			// old manager can still be restored.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Runtime.exit calls checkExit before stopping the JVM, so this exception prevents
				// the exit.
				throw new Exited();
			}
		});
		try {
			r.run();
			return false;
		} catch (RuntimeException e) {
			// Walks the cause chain, because code between r and System.exit may wrap the
			// exception.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof Exited) {
					return true;
				}
			}
			// Any other failure reaches the test unchanged.
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}
}
