/*
 * Static helpers for the game shell: a once-per-process load of the native game library, stream
 * reading and closing shared by the HTTP task and asset reader, and modal dialogs posted to the
 * activity's UI thread. setActivity must run before showDialog, because the dialog is built on
 * s_activity.
 */
package com.tortatix.mini.kof97;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for the game activity: the game library load, the library path and the shell's
 * dialogs.
 */
public class SystemUIUtil {
	private static String TAG = "systemuiutil";
	private static Activity s_activity = null;
	/**
	 * Set only after a load returns without throwing, so a failed load can be tried again on the
	 * next call.
	 */
	private static boolean s_gameSoLoaded = false;

	/**
	 * Set from the GameApp constructor; the activity hosts showDialog.
	 */
	public static void setActivity(Activity activity) {
		s_activity = activity;
	}

	/**
	 * Folder under UpdateEngineActivity.getAssetsOutDir() where the resource update puts libgame.so.
	 */
	public static String GetLibPath() {
		return "/artres/lib";
	}

	/**
	 * Loads the game library once per process: the copy in <filesDir>/minilib when there is one,
	 * else libgame from the library path.
	 */
	public static void LoadGameSo() {
		if (s_gameSoLoaded)
			return;

		// Runs before the exists check, so the check sees whatever the copy step leaves in
		// minilib.
		if (UpdateEngineActivity.UPDATEENGINE_COPYGAMESO)
			UpdateEngineActivity.copyGameSo();

		File so = new File(UpdateEngineActivity.getAppPrivateDir() + "/minilib/libgame.so");
		if (so.exists()) {
			Log.d(TAG, "----LoadGameSo " + so.getAbsolutePath());
			// System.load needs an absolute file path; loadLibrary below instead maps the name
			// "game" to libgame.so in the app's native library directory.
			System.load(so.getAbsolutePath());
		} else {
			Log.d(TAG, "----LoadGameSo game");
			System.loadLibrary("game");
		}
		s_gameSoLoaded = true;
	}

	/**
	 * Accepts null and swallows IOException, so it fits a finally block whose stream may never
	 * have been opened.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** Reads the stream to its end as UTF-8 text; the caller closes it. */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		// Stops when read returns -1 at end of stream; all chunks are collected before decoding,
		// so a multi-byte character split across two 4096-byte reads still decodes whole.
		while ((len = is.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Shows a dialog on the UI thread. The second button is added only when showSecond is true.
	 */
	public static void showDialog(final String title, final String message,
			final String btn1Text, final DialogInterface.OnClickListener btn1,
			final String btn2Text, final DialogInterface.OnClickListener btn2, final boolean showSecond) {
		// Building and showing the dialog must both happen on the UI thread, so the whole body is
		// posted; the caller returns before the dialog appears.
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(s_activity);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(btn1Text, btn1);
				if (showSecond)
					builder.setNegativeButton(btn2Text, btn2);
				// Back and outside taps do nothing, so a button press is the only way to close it.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}
}
