// Stand-in for the Cocos2d-x engine's Java layer: the renderer. It draws nothing and only keeps
// the background flag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {

	private static boolean sInBackground = false;

	public static void SetInBackground(boolean inBackground) {
		if (sInBackground != inBackground) {
			Log.d("Cocos2dxRenderer", "SetInBackground " + inBackground);
		}
		sInBackground = inBackground;
	}
}
