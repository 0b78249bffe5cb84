/*
 * Permission checks and asset reading for code with no context of its own; both reach the app
 * through GameApp.getApp().
 */
package com.tortatix.mini.kof97;

import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that reach the context through GameApp.getApp().
 */
public class Utils {

	/**
	 * Below API 23 permissions are granted at install time, so this is always true there.
	 */
	public static boolean selfPermissionGranted(String permission) {
		if (Build.VERSION.SDK_INT < 23)
			return true;
		return GameApp.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns exactly what selfPermissionGranted returns.
	 */
	public static boolean CheckPermission(String permission) {
		return selfPermissionGranted(permission);
	}

	/**
	 * The whole asset as UTF-8 text, or "" when it cannot be read.
	 */
	public static String getAssetString(String assetName) {
		// Declared outside the try so the finally block can close it; it stays null if open
		// throws, which closeQuietly accepts.
		InputStream is = null;
		try {
			is = GameApp.getApp().getAssets().open(assetName);
			return SystemUIUtil.readString(is);
		} catch (IOException e) {
			e.printStackTrace();
			// Missing and unreadable assets both give "", so a caller cannot tell them apart from
			// an empty asset.
			return "";
		} finally {
			SystemUIUtil.closeQuietly(is);
		}
	}
}
