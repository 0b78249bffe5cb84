// Stand-in for the Cocos2d-x engine's Java layer: the video view. It shows no picture; after
// start() it reports playback completed (event 3) on the main thread, unless stop() comes first.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

public class Cocos2dxVideoView extends SurfaceView {

	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}

	private static final int EVENT_COMPLETED = 3;

	private final int mTag;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mFileName;
	private OnVideoEventListener mListener;

	private final Runnable mCompleted = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onVideoEvent(mTag, EVENT_COMPLETED);
			}
		}
	};

	public Cocos2dxVideoView(Context context, int tag) {
		super(context);
		mTag = tag;
	}

	public void setVideoFileName(String fileName) {
		mFileName = fileName;
	}

	// Nothing is drawn, so size, pause, seek and error settings have no effect.
	public void setVideoRect(int left, int top, int width, int height) {
	}

	public void setFullScreenEnabled(boolean enabled, int width, int height) {
	}

	public void setCanPause(boolean canPause) {
	}

	public void setCanSeekPlay(boolean canSeekPlay) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public void setOnCompletionListener(OnVideoEventListener listener) {
		mListener = listener;
	}

	public void start() {
		Log.d("Cocos2dxVideoView", "play " + mFileName);
		// The engine reports playing (event 0) first; only completed is posted here.
		mHandler.post(mCompleted);
	}

	public void stop() {
		// Unlike the engine, no stopped event (2) is sent.
		mHandler.removeCallbacks(mCompleted);
	}
}
