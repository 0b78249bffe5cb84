package org.cocos2dx.lib;

// Stand-in for the Cocos2d-x engine's Java layer: the GL view. Nothing is drawn and no EGL thread
// runs; queued events run in order on one "GLThread" of the view's own.

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});
	private Cocos2dxRenderer mRenderer;
	private Cocos2dxEditText mEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mRenderer = renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
	}

	@Override
	public void queueEvent(Runnable r) {
		mGLThread.execute(r);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		Cocos2dxRenderer.SetInBackground(false);
	}
}
