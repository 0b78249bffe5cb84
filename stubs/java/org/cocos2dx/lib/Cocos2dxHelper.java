// Stand-in for the Cocos2d-x engine's Java layer: the engine helper. It plays no sound; before
// init (no engine yet) its calls do nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Cocos2dxHelper {

	private static final String TAG = "Cocos2dxHelper";
	private static Context sContext = null;

	public static void init(Context context, Activity activity) {
		// Unlike the engine's init, no assets or audio are set up here.
		sContext = context;
		Log.d(TAG, "init");
	}

	public static void onPause() {
		if (sContext != null) {
			Log.d(TAG, "onPause");
		}
	}

	public static void onResume() {
		if (sContext != null) {
			Log.d(TAG, "onResume");
		}
	}

	public static void stopBackgroundMusic() {
		if (sContext != null) {
			Log.d(TAG, "stopBackgroundMusic");
		}
	}
}
