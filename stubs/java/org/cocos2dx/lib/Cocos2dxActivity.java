// Stand-in for the Cocos2d-x engine's Java layer: the activity base class. It only keeps the
// context; the subclass builds the engine views itself, and nothing here touches the engine or
// calls a native.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the engine, no native library is loaded and init() is not called.
		sContext = this;
	}

	/**
	 * The subclass lays out the edit text and the GL view itself after this, so nothing is built here.
	 */
	public void init() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
