// Stand-in for the Cocos2d-x engine's Java layer: the Java-to-Lua bridge. There is no Lua; each
// call is logged with its function, argument and thread.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaGlobalFunc, String arg) {
		Log.d("Cocos2dxLuaJavaBridge", luaGlobalFunc + "(" + arg + ") on " + Thread.currentThread().getName());
		// Always 0, not the Lua function's result.
		return 0;
	}
}
