// Stand-in for the Cocos2d-x engine's Java layer: the GL view. Nothing is drawn and no EGL thread
// runs; queued events of all views run in order on one "GLThread".
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
	}

	@Override
	public void queueEvent(Runnable r) {
		// Android's GLSurfaceView needs a renderer set before queueing; this runs events without
		// one.
		sGLThread.execute(r);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		Cocos2dxRenderer.SetInBackground(false);
	}
}
