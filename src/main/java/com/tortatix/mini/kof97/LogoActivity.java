/*
 * Shows the animated splash logo and finishes itself after a delay read from string resources.
 * onCreate publishes the instance through a static field that the timer task reads. onResume
 * starts the animation and schedules the task. The task, on the timer's own thread, stops the
 * animation, sets a result, cancels the timer and finishes the activity, while key presses are
 * swallowed.
 */
package com.tortatix.mini.kof97;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.tortatix.mini.kof97.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends Activity {
	private static String TAG = "LogoActivity";
	private ImageView logoImage;
	private int splashCount;
	private int splashTime;
	private static LogoActivity currentActivity;
	private static Timer currentTimer;
	/**
	 * Daemon timer, so it does not keep the process alive; the task cancels it after its single
	 * run.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Set true once the splash has finished; nothing here resets it.
	 */
	public static boolean done = false;
	
	public static LogoActivity getActivity() {
		return currentActivity;
	}
	
	public Timer getTimer() {
		return currentTimer;
	}
	
	public ImageView getLogoImageView() {
		return logoImage;
	}
	
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			AnimationDrawable ad = (AnimationDrawable) LogoActivity
					.getActivity().getLogoImageView().getDrawable();
			try {
				ad.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent data = new Intent(LogoActivity.this, GameApp.class);
			LogoActivity.getActivity().setResult(12345687, data);
			LogoActivity.getActivity().getTimer().cancel();
			LogoActivity.getActivity().finish();
			done = true;
			Log.d(TAG, "LogoActivity task run");
		}
	};

	protected void onStart() {
		super.onStart();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = this;
		JniProxy.currentActivity = currentActivity;

		// Without the application object no resources can be resolved, so the process is ended.
		if(GameApp.getApp() == null) {
			Log.d(TAG, "get gameapp error");
			FlurryAppManager.onKillUMProcess(GameApp.getApp());
			System.exit(0);
		}

		setContentView(GameApp.getApp().getUpdateResourceId("selogo", "layout"));
		logoImage = (ImageView) findViewById(R.id.logoImageView);

		currentTimer = timer;
	}

	protected void onResume() {
		super.onResume();
		FlurryAppManager.onUMResume(this);

		int logoID = GameApp.getApp().getUpdateResourceId("splashCount", "string");//返回 String 的资源 ID
		int logoTimeID = GameApp.getApp().getUpdateResourceId("splashTime", "string");
		splashCount = Integer.valueOf(this.getString(logoID));//// 通过资源 ID 获取资源文本String
		splashTime = Integer.valueOf(this.getString(logoTimeID));

		try {
			// Posted so the animation starts on the UI thread once the view has been laid out.
			logoImage.post(new Runnable() {
				public void run() {
					((AnimationDrawable) logoImage.getDrawable()).start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The delay is (splashCount - 1) * splashTime ms, with the count floored at 1:
			// splashCount 3 and splashTime 1000 give 2 * 1000 = 2000 ms, while splashCount 1 or 0
			// gives 1 * splashTime.
			splashCount = (splashCount > 1) ? (splashCount - 1) : 1;
			// A TimerTask can be scheduled only once, so if onResume runs again this throws
			// IllegalStateException and the catch only logs it.
			timer.schedule(task, splashCount * splashTime);
		} catch (Exception e) {
			Log.d(TAG, "error in LogoActivity schedule task");
		}
	}

	protected void onStop() { 
		super.onStop();
	}

	protected void onDestroy() { 
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		FlurryAppManager.onUMPause(this);
	}

	/**
	 * Consumes every key, Back included, so the splash cannot be skipped or dismissed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
