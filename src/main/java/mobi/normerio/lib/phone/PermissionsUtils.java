/*
 * Checks this process's own permission grants through the Context.
 */
package mobi.normerio.lib.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Permission checks of the voice SDK.
 */
public class PermissionsUtils {

	/**
	 * Voice needs the microphone and the phone state (a regular call puts voice on hold). Without
	 * a context (not registered) nothing is granted.
	 */
	public static boolean checkArcVoicePermissions(Context context) {
		// A null context short-circuits to false before any check is made.
		return context != null
				&& granted(context, Manifest.permission.RECORD_AUDIO)
				&& granted(context, Manifest.permission.READ_PHONE_STATE);
	}

	private static boolean granted(Context context, String permission) {
		// Passing this process's pid and uid asks about this app's own grant.
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
