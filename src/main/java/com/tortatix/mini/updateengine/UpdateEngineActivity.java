/*
 * Runs the resource-update screen shown before the game. It plays a one-time intro video, then
 * starts an app-version check and a resource update side by side, and returns to the game once
 * both the video and the update are done. Background work reports progress only through the static
 * Notify methods. These wrap values in Messages for the static UpdateHandler, which onCreate
 * creates and which applies them to the text views and dialogs. Cached folder paths, resolution
 * thresholds, the chipset table and the handler are static, shared by all threads. playVideo runs
 * before StartUpdate, and updateEngineRunEnd proceeds only when both mVideoPlayEnd and mUpdateEnd
 * are true.
 */
package com.tortatix.mini.updateengine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.JniProxy;
import com.tortatix.mini.kof97.LedoDialog;
import com.tortatix.mini.kof97.SystemUIUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxVideoView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Every view, string and animation is looked up by name through GameApp.getUpdateResourceId, so
 * names in the layout and string resources must match the literals used here.
 */
public class UpdateEngineActivity extends Activity {
	public static final String TAG = "UpdateEngine";
	public static final boolean UPDATEENGINE_ENABLED = true; //is updateengine enabled?
	public static final boolean UPDATEENGINE_COPYGAMESO = false;
	/**
	 * checkVersion sets this to true when a newer app version exists. While it is true,
	 * updateEngineRunEnd does not call FinishSelf and the too-large-download dialog is not shown.
	 */
	public static boolean cantChangeActivity = false;
	/**
	 * Holds the intent that starts AppUpdateService from the dialog in checkVersion; Clear resets
	 * it to null.
	 */
	public static Intent appUpdateServiceIntent = null;
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	
	/**
	 * Set to true at the end of updateEngineRunEnd, after SystemUIUtil.LoadGameSo has been called.
	 */
	public static boolean HasCopiedSo = false;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    /**
     * GetSupportedTextureType searches m_strGlExtensions for these substrings and maps the first
     * match to one of the TFORMAT values below.
     */
    public static final String DXT_MAGIC = "GL_NV_texture_compression_s3tc";
    public static final String PVR_MAGIC = "GL_IMG_texture_compression_pvrtc";
    public static final String ATC_MAGIC = "GL_AMD_compressed_ATC_texture";
    /**
     * TFORMAT values are the lookup keys into ChipsetInfo, so they must match the integer type
     * field of the chipset entries read in getResourceUpdateUrl.
     */
    public static final int TFORMAT_COMMON = 1;
    public static final int TFORMAT_PVR = 2;
    public static final int TFORMAT_ATC = 3;
    public static final int TFORMAT_DXT = 4;
    
	//messages for update engine
	public static final int UPDATE_ENGINE_NOTIFY_MSG = 1;
	/**
	 * UpdateHandler.handleMessage handles the UPDATE_ENGINE_NOTIFY codes. A code with no case
	 * there, such as UPDATE_ENGINE_NOTIFY_GOT_GLINFO, reaches the default branch, which only logs
	 * it.
	 */
	public static final int UPDATE_ENGINE_NOTIFY_START = 2;
	public static final int UPDATE_ENGINE_NOTIFY_END = 3;
	public static final int UPDATE_ENGINE_NOTIFY_STEP = 4;
	public static final int UPDATE_ENGINE_NOTIFY_LOCALVERSION = 5;
	public static final int UPDATE_ENGINE_NOTIFY_LATESTVERSION = 6;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE = 7;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADEND = 8;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE = 9;
	public static final int UPDATE_ENGINE_NOTIFY_FAIL = 10;
	public static final int UPDATE_ENGINE_NOTIFY_GOT_GLINFO = 11;
	public static final int ASYNC_DOWNLOAD_SUC = 12;
	public static final int ASYNC_DOWNLOAD_FAILED = 13; 
	public static final int ASYNC_DOWNLOAD_NOTIFYSIZE = 14;
	
	/**
	 * Static so the static Notify methods can reach it from any thread. onCreate creates it and
	 * Clear nulls it; while it is null, SendUpdateMessage drops messages instead of posting them.
	 */
	private static Handler m_UpdateHandler = null;
	private static String m_strGlExtensions = null;
	
	static {
		// Loads the native library before any native method of this class can be called, including
		// nativeStartResourceUpdate from the update thread.
		System.loadLibrary("updateengine");
	}
	
	private FrameLayout mVideoContainer;
	private Cocos2dxVideoView mVideoView;
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	}
	
	/**
	 * Registers this activity with JniProxy and Utils, and builds the handler on the main thread.
	 * It then wires up the views and the broadcast receiver. It ends with playVideo, which starts
	 * the update either at once or after the intro video.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        JniProxy.currentActivity = this;
        Utils.currentActivity = this;
        // Created here, on the main thread: a Handler binds to the Looper of the thread that
        // creates it, and this is what lets background threads change the views through it.
        m_UpdateHandler = new UpdateHandler(this);
        // ANDROID_BUILD_GINGERBREAD is API level 9; the sensor-landscape orientation is requested
        // only from that level on.
        if (android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) 
        {//for api2.3+ and later
        	this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        
        setContentView(GameApp.getApp().getUpdateResourceId("updateengine", "layout"));
        m_PackageName = this.getPackageName();
        // The receiver listens for the UPDATE_RECEIVER action until onDestroy unregisters it.
        m_Receiver = new UpdateProgressReciever();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.intent.action.UPDATE_RECEIVER");
        registerReceiver(m_Receiver, receiverFilter);
        
        m_UpdateInfo = (TextView) this.findViewById(GameApp.getApp().getUpdateResourceId("textViewInfo", "id"));
        m_Percent = (TextView) this.findViewById(GameApp.getApp().getUpdateResourceId("textViewPercent", "id"));
        m_CurVer = (TextView) this.findViewById(GameApp.getApp().getUpdateResourceId("textViewCurVer", "id"));
        m_NewVer = (TextView) this.findViewById(GameApp.getApp().getUpdateResourceId("textViewNewVer", "id"));
        mVideoContainer = (FrameLayout)findViewById(GameApp.getApp().getUpdateResourceId("videoContainer", "id"));
        
        LinearLayout linear = (LinearLayout)findViewById(GameApp.getApp().getUpdateResourceId("linearLayout2", "id"));
        if(linear == null)
        	Log.d(TAG, "error: find layout node");
         
        m_BackGroundImage = (ImageView) this.findViewById(GameApp.getApp().getUpdateResourceId("image", "id"));
        // getBackImage returns null if loading1.jpg cannot be opened, and setImageBitmap then
        // shows no image. The bitmap is kept in a field so Clear can recycle it.
        mBackImage = getBackImage();
        m_BackGroundImage.setImageBitmap(mBackImage);
        m_LodingImage = (ImageView) this.findViewById(GameApp.getApp().getUpdateResourceId("imageView", "id"));
        if(m_LodingImage != null)
        {
        	// The loading image runs the loading animation with srtAni's second argument true. A
        	// touch switches it to the fall animation with that argument false, and the touch is
        	// consumed.
        	runbabay = new RunBabay(this, m_LodingImage);
        	runbabay.srtAni(GameApp.getApp().getUpdateResourceId("loading", "anim"), true);
        	m_LodingImage.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event)
				{
					if(runbabay!=null)
						runbabay.srtAni(GameApp.getApp().getUpdateResourceId("fall", "anim"),false);
					return true;
				}
			});
        }
        // All four texts start empty and are filled as handler messages arrive.
        m_UpdateInfo.setText("");
        m_Percent.setText("");
        m_CurVer.setText("");
        m_NewVer.setText("");
        
        playVideo();
    }
	
	/**
	 * Called from onDestroy. Drops the view references, recycles the background bitmap and nulls
	 * the static handler, the progress runnable and the service intent. Notify calls made after
	 * this are ignored rather than reaching views of a destroyed activity.
	 */
	private void Clear()
	{
		if(runbabay!=null)
		{
			runbabay.Dispose();
			runbabay = null;
		}
		
		if(m_UpdateInfo != null)
		{
			m_UpdateInfo = null;
		}
		
		if(m_CurVer != null)
		{
			m_CurVer = null;
		}
		
		if(m_NewVer != null)
		{
			m_NewVer = null;
		}
		
		if(m_Percent != null)
		{
			m_Percent = null;
		}
		
		if(m_LodingImage != null)
		{
			m_LodingImage = null;
		}
		if(mBackImage != null)
		{
			// recycle releases the bitmap's pixel memory, so the field is nulled right after to
			// keep it from being used again.
			mBackImage.recycle();
			mBackImage = null;
		}
		m_BackGroundImage = null;
		mVideoView = null;
		mVideoContainer = null;
		m_UpdateHandler = null;
		
		s_ProThread = null;
		m_UpdateThread = null;
		appUpdateServiceIntent = null;
	}
	
	/**
	 * Only the END message calls this, and it does nothing until both flags are true.
	 * mVideoPlayEnd starts true and only turns false in playVideo while the intro plays, so
	 * without a video the END message alone finishes the screen.
	 */
	private void updateEngineRunEnd()
	{
		if(!mVideoPlayEnd)
			return;
		if(!mUpdateEnd)
			return;
		
		// The game library is loaded even when cantChangeActivity keeps this activity open.
		SystemUIUtil.LoadGameSo();
		if(!cantChangeActivity)
			FinishSelf();
		
		HasCopiedSo = true;
	}
	
	/**
	 * Returns to the game. Sets a result holding an intent for GameApp's class, points
	 * Utils.currentActivity back to GameApp.getApp(), so later dialogs use it as context, and
	 * finishes.
	 */
	public void FinishSelf()
	{
		FlurryAppManager.log("UEA_FinishSelf");
		Intent i = new Intent(this, GameApp.getApp().getClass());
		setResult(99999999, i);
		Utils.currentActivity = GameApp.getApp();
		finish();
	}
	
	public static void NotifyDownloadSuc(String file)
	{
		FlurryAppManager.log("UEA_NotifyDownloadSuc");
		//the message is built but not sent
		Message m = new Message();
		m.obj = file;
		m.what = ASYNC_DOWNLOAD_SUC;
	}
	
	public static void NotifyDownloadFailed(String file)
	{
		FlurryAppManager.log("UEA_NotifyDownloadFailed");
		//the message is built but not sent
		Message m = new Message();
		m.obj = file;
		m.what = ASYNC_DOWNLOAD_FAILED;
	}
	
	/**
	 * Set as the video's completion listener. Event 3 is the only one it reacts to: after 500 ms
	 * it runs onVideoPlayEnd on the UI thread through GameApp's runOnUiThread.
	 */
	private class ViewCallBack implements Cocos2dxVideoView.OnVideoEventListener {
		
		@Override
		public void onVideoEvent(int tag, int event) {
			switch (event) 
			{
			case 3:
				// new Handler() binds to the Looper of the thread delivering the event. The
				// delayed runnable runs there and then hops to the UI thread.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						GameApp.getApp().runOnUiThread(new Runnable() {
							public void run() {
								onVideoPlayEnd();
							}
						});
					}
				}, 500);
				break;
			default:
				break;
			}
		}
		
	}
	
	private UpdateProgressReciever m_Receiver;
	private TextView m_UpdateInfo;
	private TextView m_CurVer;
	private TextView m_NewVer;
	private TextView m_Percent;
	private ImageView m_LodingImage;
	private ImageView m_BackGroundImage;
	private RunBabay runbabay = null;
	
	private Bitmap mBackImage = null;
	/**
	 * Set by the END message; together with mVideoPlayEnd it gates updateEngineRunEnd.
	 */
	private boolean mUpdateEnd = false;
	/**
	 * False only while the intro video is playing; StartUpdate returns early while it is false.
	 */
	private boolean mVideoPlayEnd = true;
	
	/**
	 * Static because unzipAndCopyAssetsTo is static. onCreate sets it, and unzipAndCopyAssetsTo
	 * uses it to name the cache folder on external storage.
	 */
	private static String m_PackageName = null;
	/**
	 * m_ApkDir, m_FileDir and m_AssetsDir are computed on the first request and reused for the
	 * life of the process.
	 */
	private static String m_ApkDir = null;
	/**
	 * m_FilesCount is the file total from CountAssetsWithoutVersion. m_CopyCount counts files
	 * copied so far, and their ratio drives the copy progress.
	 */
	private int m_FilesCount = 0;
	private int m_CopyCount = 0;
	private static String m_FileDir = null;
	private static String m_AssetsDir = null;
	private UpdateThread m_UpdateThread = null;
	/**
	 * Default pixel sizes for the 100 and 70 resource types. getResourceUpdateUrl overwrites all
	 * four from the server JSON before comparing against them.
	 */
	private static int Res100Height = 960;
	private static int Res100Width = 640;

	private static int Res70Height = 800;
	private static int Res70Width = 480;
	
	/**
	 * Screen size used to choose the resource type; GetResolution replaces these defaults with the
	 * measured display.
	 */
	private static int m_ResScreenHeight = 960;
	private static int m_ResScreenWidth = 480;

	/**
	 * The chosen resource type and chipset folder. getResourceUpdateUrl sets both and joins them
	 * into the URL it returns.
	 */
	private static String m_ResType = "70";
	private static String m_ChipsetName = "common";
	
	/**
	 * Static, holding the activity through a WeakReference, so queued messages do not keep a
	 * destroyed activity from being garbage-collected. Every case reaches views through
	 * theActivity.
	 */
	private static class UpdateHandler extends Handler {
		private WeakReference<UpdateEngineActivity> mActivity;
		public UpdateHandler(UpdateEngineActivity activity) {
			super();
			mActivity = new WeakReference<UpdateEngineActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// get() returns null once the activity has been collected. Only the NOTIFY_MSG case
			// catches the exception that follows from using it.
			final UpdateEngineActivity theActivity = mActivity.get();
			String strinfo_update_fail_tip = null;
			String strinfo_update_retry_tip = null;
			String strinfo_retry = null;
			String strinfo_exit = null;
			String strinfo_go_on = null;
			// The dialog strings are looked up for every message. If any lookup throws, all five
			// fall back to the built-in Chinese texts together.
			try {
				strinfo_update_fail_tip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_update_fail_tip", "string"));
				strinfo_update_retry_tip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_update_retry_tip", "string"));
				strinfo_retry = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_retry", "string"));
				strinfo_exit = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_exit", "string"));
				strinfo_go_on = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_go_on", "string"));
			} catch (Exception e) {
				e.printStackTrace();
				strinfo_update_fail_tip = "更新失败";
				strinfo_update_retry_tip = "请确保网络畅通后，重试！";
				strinfo_retry = "重试";
				strinfo_exit = "退出";
				strinfo_go_on = "继续";
			}
			
			switch(msg.what)
			{
			case UPDATE_ENGINE_NOTIFY_MSG:
				// msg.obj carries the status text; a failing setText is logged and ignored.
				final String notifyInfo = (String) msg.obj;
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_MSG" + notifyInfo);
				try {
					theActivity.m_UpdateInfo.setText(notifyInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
					
				break;
			// Shows the start text from msg.obj and resets the percentage to 0%.
			case UPDATE_ENGINE_NOTIFY_START:
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_START");
				FlurryAppManager.log("UEA_NOTIFY_START");
				theActivity.m_UpdateInfo.setText((CharSequence) msg.obj);
				theActivity.m_Percent.setText("0%");
				break;
			// Marks the update done before calling updateEngineRunEnd, which still waits for
			// mVideoPlayEnd.
			case UPDATE_ENGINE_NOTIFY_END:
				theActivity.mUpdateEnd = true;
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_END");
				FlurryAppManager.log("UEA_NOTIFY_END");
				theActivity.m_Percent.setText("100%");
				theActivity.updateEngineRunEnd();
				break;
			// arg1 is a whole percentage: 42 is shown as 42%. The null check covers a message
			// arriving after Clear has dropped the view.
			case UPDATE_ENGINE_NOTIFY_STEP:
				if(theActivity.m_Percent != null)
				{
					theActivity.m_Percent.setText(msg.arg1 + "%");
				}
				break;
			case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LOCALVERSION");
				FlurryAppManager.log("UEA_NOTIFY_LOCALVERSION");
				theActivity.m_CurVer.setText((CharSequence) msg.obj);
				break;
			case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LATESTVERSION");
				FlurryAppManager.log("UEA_NOTIFY_LATESTVERSION");
				theActivity.m_NewVer.setText((CharSequence) msg.obj);
				break;
			case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
				FlurryAppManager.log("UEA_NOTIFY_DOWNLOADEND");
				break;
			case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
				Log.d(TAG, "UPDATE_DOWNLOADSIZE");
				FlurryAppManager.log("UEA_NOTIFY_DOWNLOADSIZE");
				theActivity.m_UpdateInfo.setText((CharSequence) msg.obj);
				break;
			// msg.obj holds the download size in MB as text. While cantChangeActivity is true no
			// dialog is shown, so nativeContinueResourceUpdate is not called from here.
			case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
				if(!UpdateEngineActivity.cantChangeActivity)
				{
					FlurryAppManager.log("UEA_NOTIFY_DOWNLOADTOOLARGE");
					Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
					// Built-in message, used when the strinfo_big_update_tip format string is
					// missing or String.format throws.
					final String max_info = "此次更新较大，共计" + (CharSequence) msg.obj + "MB，是否继续？";

					String big_update_tip_format = null;
					try {
						big_update_tip_format = String.format(GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_big_update_tip", "string")), String.valueOf((CharSequence) msg.obj));
					} catch (Exception e) {
						e.printStackTrace();
						big_update_tip_format = max_info;
					}
					final LedoDialog ledoDialog = new LedoDialog(theActivity);
					ledoDialog.setMessage(big_update_tip_format);
					ledoDialog.setYesOnclickListener(strinfo_go_on, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ledoDialog.dismiss();
							// The continue button hands control back to the native side through
							// nativeContinueResourceUpdate.
							UpdateEngineActivity.nativeContinueResourceUpdate();
						}
					});
					ledoDialog.setNoOnclickListener(strinfo_exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exit calls FlurryAppManager.onKillUMProcess, releases JniProxy,
							// finishes GameApp and ends the process with System.exit.
							ledoDialog.dismiss();
							FlurryAppManager.onKillUMProcess(GameApp.getApp());
							JniProxy.release();
							GameApp.getApp().finish();
							System.exit(0);
						}
					});
					ledoDialog.setCancelable(false);
					ledoDialog.show();
				}
				break;
			// Stops any video first, which also sets mVideoPlayEnd, so the retry button's
			// StartUpdate is not blocked. The dialog cannot be cancelled, which leaves only retry
			// or exit.
			case UPDATE_ENGINE_NOTIFY_FAIL:
				theActivity.stopVideo();
				Log.d(TAG, "UPDATE_ENGINE_NOTIFY_FAIL");
				FlurryAppManager.log("UEA_NOTIFY_FAIL");
				theActivity.m_Percent.setText("100%");

				// Uses Utils.currentActivity as the dialog context: the activity set in onCreate,
				// or GameApp after FinishSelf.
				final LedoDialog failDialog = new LedoDialog(Utils.currentActivity);
				failDialog.setTitle(strinfo_update_fail_tip);
				failDialog.setMessage(strinfo_update_retry_tip);
				failDialog.setYesOnclickListener(strinfo_retry, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						failDialog.dismiss();
						// Retry calls StartUpdate, which starts a new version-check thread and a
						// new UpdateThread.
						theActivity.StartUpdate();
					}
				});
				failDialog.setNoOnclickListener(strinfo_exit, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						failDialog.dismiss();
						FlurryAppManager.onKillUMProcess(GameApp.getApp());
						JniProxy.release();
						GameApp.getApp().finish();
						System.exit(0);
					}
				});
				failDialog.setCancelable(false);
				failDialog.show();
				break;
			default:
				Log.d(TAG, "msg " + msg.what + " not defined!");
			}
		}
	}
	
	/**
	 * Runs the local asset preparation and then the native resource update on its own thread.
	 * Looper.prepare lets code on this thread create Handlers. loop() keeps the thread alive until
	 * its Looper is quit.
	 */
	public static class UpdateThread extends Thread
	{
		public UpdateThread()
		{
			super();
		}
		
		public void run()
		{
			Looper.prepare();
			// unzipAndCopyAssetsTo finishes resetting artres and copying patcher.xml and
			// version.meta before nativeStartResourceUpdate is called.
			unzipAndCopyAssetsTo();
			nativeStartResourceUpdate();
			Looper.loop();
		}
	}
	
	
	/**
	 * Every posting Notify method funnels through here. Before onCreate or after Clear the handler
	 * is null and the message is dropped.
	 */
	private static void SendUpdateMessage(Message m)
	{
		if(m_UpdateHandler != null)
			m_UpdateHandler.sendMessage(m);
	}
	
	private static void NotifyMsg(final String szMsg)
	{
		FlurryAppManager.log("UEA_NotifyMsg");
		Message m = new Message();
		m.obj = szMsg;
		m.what = UPDATE_ENGINE_NOTIFY_MSG;
		SendUpdateMessage(m);
	}
	
	private static void NotifyStart(final String szMsg)
	{
		FlurryAppManager.log("UEA_NotifyStart");
		Message m = new Message();
		m.obj = szMsg;
		m.what = UPDATE_ENGINE_NOTIFY_START;
		SendUpdateMessage(m);
	}
	
	private static void NotifyEnd()
	{
		FlurryAppManager.log("UEA_NotifyEnd");
		Message m = new Message();
		m.what = UPDATE_ENGINE_NOTIFY_END;
		SendUpdateMessage(m);
	}
	
	private static void NotifyFail()
	{
		FlurryAppManager.log("UEA_NotifyFail1");
		Message m = new Message();
		m.what = UPDATE_ENGINE_NOTIFY_FAIL;
		SendUpdateMessage(m);
		UploadErrorFiles("");
	}
	

	/**
	 * nativeStartResourceUpdate is called from UpdateThread after the asset preparation.
	 * nativeContinueResourceUpdate is called from the continue button of the too-large dialog.
	 */
	public static native void nativeStartResourceUpdate();
	
	public static native void nativeContinueResourceUpdate();
	
	/**
	 * Posts one percentage straight to the percent view; it can be called from any thread because
	 * the handler applies it.
	 */
	public static void NotifyStep(final int val)
	{
		Message m = new Message();
		m.arg1 = val;
		m.what = UPDATE_ENGINE_NOTIFY_STEP;
		SendUpdateMessage(m);
	}
	
	public static void NotifyDownloadSize(final int val, String szMsg)
	{
		FlurryAppManager.log("UEA_NotifyDownloadSize");
		//the message is built but not sent
		Message m = new Message();
		m.obj = szMsg;
		m.arg1 = val;
		m.what = ASYNC_DOWNLOAD_NOTIFYSIZE;
	}
	
	/**
	 * When cpro equals epro, for example (100, 100, 0), it posts 100 at once, then calls
	 * setEpro(-1) on the current ProRunnable and releases it. Otherwise any current runnable gets
	 * setEpro(-1). A new ProRunnable set with cpro, epro and sec then replaces it in s_ProThread
	 * and starts on its own thread, so only the newest one is referenced.
	 */
	public static void NotifyStep(final int cpro, final int epro, final int sec)
	{
		if(cpro == epro)
		{
			NotifyStep(cpro);
			if(s_ProThread != null)
			{
				s_ProThread.setEpro(-1);
				s_ProThread = null;
			}
		}
		else
		{
			if(s_ProThread != null)
				s_ProThread.setEpro(-1);
			s_ProThread = new ProRunnable();
			s_ProThread.setSpro(cpro);
			s_ProThread.setEpro(epro);
			s_ProThread.setSec(sec);
			(new Thread(s_ProThread)).start();
		}
	}
	
	 private static void NotifyLocalVersion(final String szMsg)
	 {
		 FlurryAppManager.log("UEA_NotifyLocalVersion");
		 Message m = new Message();
		 m.obj = szMsg;
		 m.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
		 SendUpdateMessage(m);
	 }
	 
	 private static void NotifyLatestVersion(final String szMsg)
	 {
		 FlurryAppManager.log("UEA_NotifyLatestVersion");
		 Message m = new Message();
		 m.obj = szMsg;
		 m.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
		 SendUpdateMessage(m);
	 }
	 
	 /**
	  * Unlike NotifyDownloadSize above, this one posts UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE, and the
	  * handler shows its text in the info view.
	  */
	 public static void NotifyDownLoadSize(final String szMsg)
	 {
		 Message m = new Message();
		 m.obj = szMsg;
		 m.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
		 SendUpdateMessage(m);
	 }
	 
	 private static void NotifyDownloadEnd()
	 {
		 FlurryAppManager.log("UEA_NotifyDownloadEnd");
		 Message m = new Message();
		 m.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
		 SendUpdateMessage(m);
		 // ResDownLoaded is set on the calling thread after the message is queued.
		 ResDownLoaded = true;
	 }
	 
	 private static void NotifyDownLoadSizeTooLarge(final String szMsg)
	 {
		FlurryAppManager.log("UEA_NotifyDownLoadSizeTooLarge");
		Message m = new Message();
		m.obj = szMsg;
		m.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
		SendUpdateMessage(m);
	 }
	 
	 public static boolean IsDirectoryExisting(String szDir)
	 {
		 File dir = new File(szDir);
		 return dir.exists();
	 }
	 
	 public static void CreateDir(String szDir)
	 {
		 File newDir = new File(szDir);
		 if(!newDir.exists())
		 {
			 newDir.mkdirs();
		 }
	 }
	 
	 /**
	  * A missing path is ignored; an existing file or folder is passed to DeleteRecuresive.
	  */
	 public static void RemoveDir(String szDir)
	 {
		 File dir = new File(szDir);
		 if(dir.exists())
			 DeleteRecuresive(dir);
	 }
	 
	 /**
	  * Deletes depth-first. Each file is renamed to its path with the current millisecond count
	  * appended, and that new name is deleted. The emptied folder is then renamed and deleted the
	  * same way. Any exception, such as from a null listing, is logged and ends the walk early.
	  */
	 private static void DeleteRecuresive(File dir)
	 {
		 try 
		 {
			 if(dir.isDirectory())
			 {
				String[] sub = dir.list();
				for(String fileName : sub)
				{
					File temp = new File(dir, fileName);
					if(temp.isDirectory())
					{
						DeleteRecuresive(temp);
					}
					else
					{
						File newFile = new File(temp.getAbsolutePath() + System.currentTimeMillis());
						temp.renameTo(newFile);
						newFile.delete();
					}
				}
				File newDir = new File(dir.getAbsolutePath() + System.currentTimeMillis());
				dir.renameTo(newDir);
				newDir.delete();
			 }
			 else
			 {
				File newFile = new File(dir.getAbsolutePath() + System.currentTimeMillis());
				dir.renameTo(newFile);
				newFile.delete();
			 }
		 }
		 catch(Exception e)
		 {
			 FlurryAppManager.log("---error on DeleteRecuresive()");
			 e.printStackTrace();
		 }
	 }
	 
	public static void UploadErrorFiles(String filePath){
	}

	
	/**
	 * check if there is new version avaliable. 
	 * @Return true if need to update, false otherwise. 
	 */
	public boolean checkVersion(){
		// Runs on the background thread started by StartUpdate, in parallel with UpdateThread. If
		// AppUpdateManager reports a newer app, it stops the video and sets cantChangeActivity so
		// the resource flow cannot leave this screen. It then shows a dialog whose only button
		// starts AppUpdateService. Otherwise it deletes any leftover kof97.apk from the download
		// folder.
		FlurryAppManager.log("UEA_checkVersion");
		try
		{
			// Any exception from setText is logged and the version check goes on.
			m_UpdateInfo.setText("更新中，请保持网络畅通");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(AppUpdateManager.hasNewVersion(UpdateEngineActivity.this)){
			stopVideo();
			cantChangeActivity = true;
			// The dialog is built on the UI thread through runOnUiThread; checkVersion returns
			// true without waiting for it.
			runOnUiThread(new Runnable() {
				public void run() {
					String strinfo_software_update = null;
					String strinfo_update_immediate = null;
					String strinfo_update = null;
					try {
						strinfo_software_update = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_software_update", "string"));
						strinfo_update_immediate = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_update_immediate", "string"));
						strinfo_update = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_update", "string"));
					} catch (Exception e) {
						e.printStackTrace();
						strinfo_software_update = "软件升级";
						strinfo_update_immediate = "发现新版本，立即更新";
						strinfo_update = "更新";
					}
		
					final LedoDialog ledoDialog = new LedoDialog(Utils.currentActivity);
					ledoDialog.setTitle(strinfo_software_update);
					ledoDialog.setMessage(strinfo_update_immediate);
					
					ledoDialog.setYesOnclickListener(strinfo_update, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ledoDialog.dismiss();
							appUpdateServiceIntent = new Intent(Utils.currentActivity,
									AppUpdateService.class);
							startService(appUpdateServiceIntent);
						}
					});
					// Only a yes listener is set and the dialog cannot be cancelled, so starting
					// the update service is the only way to close it.
					ledoDialog.setSingle(true);
					ledoDialog.setCancelable(false);
					ledoDialog.show();
				}
			});
			
			return true;
		}
		else{
			File pFile = null;
			File pApkFile = null;
			// The download folder is under external files when available, otherwise under internal
			// files; the apk path follows the same choice.
			if(GameApp.getApp().getExternalFilesDir(null)!=null){//SD card
				pFile = new File(GameApp.getApp().getExternalFilesDir(null)
						.getAbsolutePath(), AppUpdateManager.m_DownloadDir);
				pApkFile = new File(pFile.getPath(), "kof97.apk");
			}else{//internal memory
				pFile= new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);
				pApkFile = new File(pFile.getPath(), "kof97.apk");
			}
			if(pApkFile!=null&&pApkFile.exists())
				pApkFile.delete();//delete the update apk
		}
		return false;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate before Clear drops the other references.
		unregisterReceiver(m_Receiver);
		Clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// While paused, the video view is hidden rather than stopped; onResume shows it again.
		FlurryAppManager.onUMPause(this);
		if(mVideoView != null)
		{
			mVideoView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAppManager.onUMResume(this);
		if(mVideoView != null)
		{
			mVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds up the entries of the root and ten fixed subfolders under path, then subtracts 11, the
	 * number of folders listed. An IOException leaves the partial sum in m_FilesCount. The total
	 * is the divisor for the progress scale in CopyAssetsWithoutVersion.
	 */
	private void CountAssetsWithoutVersion(String path)
	{
		AssetManager asset = getResources().getAssets();
		try {
			String []list = asset.list(path);
			m_FilesCount += list.length;
			list = asset.list(path + "/artres");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/cfg");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/cfg/movie");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/fonts");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/lib");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/sound");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/sound/monster");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/sound/music");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/sound/skill");
			m_FilesCount += list.length;
			list = asset.list(path + "/artres/sound/ui");
			m_FilesCount += list.length;
			m_FilesCount -= 11;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Recursively copies an asset tree into dest_path, skipping any name containing version.meta.
	 * An entry counts as a folder when asset.list on it is non-empty. dest_path must end with a
	 * slash, because child paths are built by plain concatenation.
	 */
	private void CopyAssetsWithoutVersion(String asset_path, String dest_path)
	{
		//delete the cache file
		File file=new File(Environment.getExternalStorageDirectory(),m_PackageName+"cache");  
        if(file.exists()){  
        	RemoveDir(file.getPath());  
        }
		
		AssetManager asset = getResources().getAssets();
		InputStream iStream = null;
		FileOutputStream oStream = null;
		String []fileList = null;
		try 
		{
			// If the asset folder cannot be listed, nothing is copied and no progress is posted.
			fileList = asset.list(asset_path);
		}
		catch (IOException e) 
		{
			return;
		}
		
		File dest = new File(dest_path);
		if(!dest.exists())
		{
			dest.mkdirs();
		}
		for(int i = 0; i < fileList.length; i++)
		{	
			try 
			{
				String fileTmp = fileList[i];
				if(fileTmp.contains("version.meta")) {
					//version files are not copied here
					continue;
				}
				
				// At the asset root a child's path is its bare name; deeper down it is
				// asset_path/name.
				if(asset_path.length() == 0)
				{
					if(asset.list(fileTmp).length != 0)
					{
						CopyAssetsWithoutVersion(fileTmp, dest_path + fileTmp + "/");
						continue;
					}
				} 
				else if(asset.list(asset_path + "/" + fileTmp).length != 0)
				{
					CopyAssetsWithoutVersion(asset_path + "/" + fileTmp, dest_path + fileTmp + "/");
					continue;
				}

				// Names containing .pfs or .so are cut at their first dot and the suffix is put
				// back: data.pfs.bin is written as data.pfs, and libx.so.bin as libx.so. The .so
				// test reads the untouched name, so for a.pfs.so it wins and gives a.so.
				if(fileTmp.contains(".pfs")) {
					int i_extra = fileTmp.indexOf("."); 
					fileTmp = fileTmp.substring(0, i_extra) + ".pfs"; 
				}

				if(fileList[i].contains(".so")) {
					int i_extra = fileList[i].indexOf("."); 
					fileTmp = fileList[i].substring(0, i_extra) + ".so"; 
				}
				
				File f = new File(dest, fileTmp);
				if(f.exists())
				{
					f.delete();
				}
				
				//read from asset and copy to dest
				if(asset_path.length() != 0) {
					// The source is opened under the original asset name; only the destination
					// name may differ.
					iStream = this.getAssets().open(asset_path + "/" + fileList[i]);
				} else {
					iStream = this.getAssets().open(fileList[i]);
				}

				Log.d(TAG, "copy file " + fileList[i]);
				// Append mode has no effect here, because any existing file was deleted just
				// above.
				oStream = new FileOutputStream(f, true);
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = iStream.read(buffer)) > 0)
				{
					oStream.write(buffer, 0, len);
				}
				m_CopyCount++;
				// Scales copies to at most 85 percent: 34 of 120 files gives 34 / 120 × 85 =
				// 24.08, posted as 24.
				int progress = (int) ((float)m_CopyCount / m_FilesCount * 85);
				NotifyStep(progress);
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			} finally {
				SystemUIUtil.closeQuietly(iStream);
				SystemUIUtil.closeQuietly(oStream);
			}
		}
	}
	
	/**
	 * Copies one asset only if its path contains version.meta; any other path returns without
	 * touching dest_path, which here is a full file path.
	 */
	private void CopyAssetsVersion(String asset_path, String dest_path)
	{
		InputStream iStream = null;
		FileOutputStream oStream = null;
		try 
		{
			if(!asset_path.contains("version.meta"))
			{
				return;
			}
			File f = new File(dest_path);
			if(f.exists())
			{
				f.delete();
			}
			f.createNewFile();
			
			//read from asset and copy to dest
			iStream = this.getAssets().open(asset_path);
			
			Log.d(TAG, "copy file " + asset_path);
			//anyway recreate it
			oStream = new FileOutputStream(f, true);
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = iStream.read(buffer)) > 0)
			{
				oStream.write(buffer, 0, len);
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(oStream);
		}
	}
	
	/**
	 * Copies a file byte for byte, creating the destination folder first. That folder is rebuilt
	 * from every '/' segment but the last: /data/app/minilib/libgame.so gives /data/app/minilib/.
	 * Failures are logged, not thrown, so a failed copy can leave an empty or partial file.
	 */
	public static void copyLib(String src_path, String dst_path)
	{
		FlurryAppManager.log("UEA_copyLib");
		FlurryAppManager.log("copyLib " + src_path + "," + dst_path);
		
		FileInputStream iStream = null;
		FileOutputStream oStream = null;
		try 
		{
			String[] dirs = dst_path.split("/");
			String dir = "";
			int i = 0;
			for(i = 0; i < dirs.length - 1; i++)
			{
				dir += dirs[i] + "/";
			}
			
			File fDir = new File(dir);
			if(!fDir.exists())
				fDir.mkdirs();
			
			File fSrc = new File(src_path);
			File fDes = new File(dst_path);
			if(fDes.exists())
			{
				fDes.delete();
			}
			fDes.createNewFile();
			
			//read from src and copy to dest
			iStream = new FileInputStream(fSrc);
			oStream = new FileOutputStream(fDes);
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = iStream.read(buffer)) > 0)
			{
				oStream.write(buffer, 0, len);
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(oStream);
		}
	}
	
	/**
	 * Copies libgame.so from the gamedata folder under SystemUIUtil.GetLibPath() into the private
	 * minilib folder. AppUpdateManager.checkServerVersion then checks the copy, and a false result
	 * finishes GameApp and ends the process. Nothing happens if the source file does not exist.
	 */
	public static void copyGameSo()
	{
		String libPath = SystemUIUtil.GetLibPath();
		File file = new File(UpdateEngineActivity.getAssetsOutDir() + libPath+"/libgame.so");
		Log.d("systemuiutil","----copyGameSo 1111  src_path == "+libPath+"/libgame.so");
		FlurryAppManager.log("UEA_copyGameSo");
		 if(file.exists()) {
			Log.d("systemuiutil","----copyGameSo 2222  dst_path == "+UpdateEngineActivity.getAppPrivateDir() + "/minilib/libgame.so");
			UpdateEngineActivity.copyLib(UpdateEngineActivity.getAssetsOutDir() + libPath + "/libgame.so", UpdateEngineActivity.getAppPrivateDir() + "/minilib/libgame.so");

			if(AppUpdateManager.checkServerVersion(UpdateEngineActivity.getAppPrivateDir()+"/minilib/libgame.so") != true) {
				Log.d("systemuiutil","--------ERROR LoadGameSo  exit 1");
				GameApp.getApp().finish();
				System.exit(0);
			}
			FlurryAppManager.log("UEA_CopyGameSo1");
		}
	}
	
	/**
	 * Reads the installed APK path from ApplicationInfo.sourceDir and caches it; a missing package
	 * becomes a RuntimeException.
	 */
	public static String getApkDir()
	{
		FlurryAppManager.log("UEA_getApkDir");
		if(m_ApkDir != null)
			return m_ApkDir;

		String pkName = GameApp.getApp().getApplication().getPackageName();
		PackageManager pm = GameApp.getApp().getPackageManager();
		ApplicationInfo ai = null;
		try 
		{
			ai = pm.getApplicationInfo(pkName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		m_ApkDir = ai.sourceDir;
		return m_ApkDir;
	}
	
	/**
	 * Returns the cached gamedata folder, trying external files storage first. If that folder
	 * cannot be created, it falls back to the internal files folder. The cache then holds the
	 * internal path even if its own mkdirs failed. Without GameApp's external folder, the internal
	 * gamedata folder is used.
	 */
	public static String getAssetsOutDir() {
		if (m_AssetsDir != null)
			return m_AssetsDir;

		
		if (GameApp.getApp() != null && GameApp.getApp().getExternalFilesDir(null) != null) {
			Context context = GameApp.getApp();
			File dataFile = context.getExternalFilesDir(null);
			if(dataFile != null) {
				m_AssetsDir = dataFile.getAbsolutePath() + "/gamedata";
				
				File dir = new File(m_AssetsDir);
				if (!dir.exists()) {
					boolean ret = dir.mkdirs();
					if(ret) {
						Log.i("1 updateEngineActivit getAssetsOutDir", m_AssetsDir);
					} else {
						m_AssetsDir = context.getFilesDir().getAbsolutePath() + "/gamedata";
						File dirLocal = new File(m_AssetsDir);
						if (!dirLocal.exists()) {
							if(dirLocal.mkdirs()) {
								Log.i("2 updateEngineActivit getAssetsOutDir", m_AssetsDir);
							} else {
								Log.i("3 updateEngineActivit getAssetsOutDir", m_AssetsDir);
							}
						}
					}
				}
				return m_AssetsDir;
			}
			
			
			m_AssetsDir = context.getFilesDir().getAbsolutePath() + "/gamedata";
			
			Log.i("4 updateEngineActivit getAssetsOutDir", m_AssetsDir);
			File dir = new File(m_AssetsDir);
			if (!dir.exists()) {
				Log.i("5 updateEngineActivit getAssetsOutDir", m_AssetsDir);
				dir.mkdirs();
			}
			return m_AssetsDir;
		}

		m_AssetsDir = GameApp.getApp().getFilesDir().getAbsolutePath()
				+ "/gamedata";
		
		Log.i("6 updateEngineActivit getAssetsOutDir", m_AssetsDir);
		File dir = new File(m_AssetsDir);
		if (!dir.exists()) {
			Log.i("7 updateEngineActivit getAssetsOutDir", m_AssetsDir);
			dir.mkdirs();
		}

		return m_AssetsDir;
	}
	
	/**
	 * Same external-first choice as getAssetsOutDir, but with no subfolder and no mkdirs; cached
	 * after the first call.
	 */
	public static String getFileOutDir()
	{
		if(m_FileDir != null)
			return m_FileDir;

		if (GameApp.getApp() != null && GameApp.getApp().getExternalFilesDir(null) != null) {
			m_FileDir = GameApp.getApp().getExternalFilesDir(null).getAbsolutePath();
			Log.d("m_FileDirDir", m_FileDir);
			return m_FileDir;
		}
		
		m_FileDir = GameApp.getApp().getFilesDir().getAbsolutePath();
		Log.d("m_FileDirDir", m_FileDir);
		return m_FileDir;
	}
	
	
	
	
	/**
	 * Not cached, unlike the other path getters; the minilib folder lives under this path.
	 */
	public static String getAppPrivateDir() {
		return GameApp.getApp().getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Copies sdxl_assets/artres/filePath from the assets into oPath. A toast appears only for an
	 * exception whose class is exactly IOException and whose text mentions No space left on
	 * device. Subclasses such as FileNotFoundException never show it.
	 */
	private void copyFile(String filePath, String oPath) {
		InputStream iStream = null;
		FileOutputStream oStream = null;
		try {
			File f = new File(oPath + "/" + filePath);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();

			// read from asset and copy to dest
			iStream = this.getResources().getAssets()
					.open("sdxl_assets/artres/" + filePath);

			Log.d(TAG, "copy file " + filePath);
			// anyway recreate it
			oStream = new FileOutputStream(f, true);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = iStream.read(buffer)) > 0) {
				oStream.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (IOException.class == e.getClass()) {
				if (e.toString().indexOf("No space left on device") != -1) {
					String no_space_tip = null;
					try {
						no_space_tip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("no_space_tip", "string"));
					} catch (Exception e1) {
						e1.printStackTrace();
						no_space_tip = "存储空间不足！";
					}
					Toast.makeText(GameApp.getApp(), no_space_tip, Toast.LENGTH_LONG).show();
				}
			}
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(oStream);
		}

	}
	
	/**
	 * Extracts a zip stored at sdxl_assets/artres/zipFilePath into oPath with a 1 MB buffer.
	 * isInsideDir skips entries whose canonical path lands outside oPath, such as ../x. Folder
	 * entries are created, and file entries replace any existing file. An error stops extraction
	 * and leaves what was already written.
	 */
	private void unZipFile(String zipFilePath, String oPath) {
		InputStream iStream = null;
		InputStream iStreamSource = null;
		ZipInputStream zipInputStream = null;
		FileOutputStream fout = null;
		try {
			Log.d(TAG, "CopyAssetsWithoutVersion:Init Unzip Classes");
			iStream = this.getResources().getAssets()
					.open("sdxl_assets/artres/" + zipFilePath);
			iStreamSource = new BufferedInputStream(iStream);
			zipInputStream = new ZipInputStream(iStreamSource);
			byte buff[] = new byte[1024 * 1024];
			Log.d(TAG, "CopyAssetsWithoutVersion:Unzip Start");
			ZipEntry ze = null;
			File baseDir = new File(oPath + "/");
			while ((ze = zipInputStream.getNextEntry()) != null) {
				File f = new File(oPath + "/" + ze.getName());
				if (!isInsideDir(baseDir, f)) {
					Log.d(TAG, "CopyAssetsWithoutVersion:Skip Entry: " + ze.getName());
					continue;
				}
				if (ze.isDirectory()) {
					f.mkdirs();
					Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + f.getPath());
				} else {
					//create file parent directory
					File fileParent = f.getParentFile();
					if(!fileParent.exists()) {
						fileParent.mkdirs();
					}
					if (f.exists()) {
						f.delete();
					}
					f.createNewFile();
					//unzip this entry to the file
					fout = new FileOutputStream(f);
					int len = -1;
					while ((len = zipInputStream.read(buff)) > 0) {
						fout.write(buff, 0, len);
					}
					fout.close();
					Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + f.getPath());
				}
			}
			Log.d(TAG, "CopyAssetsWithoutVersion:Unzip End");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SystemUIUtil.closeQuietly(fout);
			SystemUIUtil.closeQuietly(zipInputStream);
			SystemUIUtil.closeQuietly(iStreamSource);
			SystemUIUtil.closeQuietly(iStream);
		}

	}

	/**
	 * Parses an XML asset and returns the root element's version attribute as an int, or -1 on
	 * read or parse errors. A missing or non-numeric attribute makes parseInt throw
	 * NumberFormatException, which is not caught here and reaches the caller.
	 */
	private static int getAppResVersion(String appResPath) {
		final GameApp global = GameApp.getApp();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder=null;
		InputStream is=null;
	    int iAppResVersion = 0;
		try
		{
			builder = factory.newDocumentBuilder();
			is = global.getResources().getAssets().open(appResPath);
			Document doc = builder.parse(is);
			
			Element root = doc.getDocumentElement();
			String szAppResVersion = root.getAttribute("version"); 
			iAppResVersion = Integer.parseInt(szAppResVersion);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return -1;
		} finally {
			SystemUIUtil.closeQuietly(is);
		}
		return iAppResVersion;
	}
	
	/**
	 * Copies when the packaged version is readable (0 or more) and newer than getDocResVersion's
	 * result, or when nativemountArtresTest returns 0. For example, app 12 against doc 11 copies,
	 * while an unreadable app version (-1) is decided by the mount test alone.
	 */
	private static boolean needToCopyNewRes(String appResPath, String docResPath) {
		int iAppResVersion = getAppResVersion(appResPath);		
		int iDocResVersion = getDocResVersion(docResPath);
        
		if(iAppResVersion >= 0 && iAppResVersion > iDocResVersion) {
			return true;
		}
		if(nativemountArtresTest(docResPath) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * CheckMD5
	 * param1 filePath a string contains the file path following with file name
	 * param2 md5FilePath a string contains the md5 file path following with file name
	 */	  
	public static boolean CheckMD5(String filePath, String md5FilePath) {
		// Returns true only when both files exist and the lowercase hex MD5 of filePath equals the
		// first line of md5FilePath exactly. Uppercase hex or trailing spaces on that line make it
		// false, and so does any read error.
		File f = null, fMD5 = null;
		FileInputStream in = null;
		BufferedReader reader = null;
		InputStream iStream = null;
		InputStreamReader isReader = null;
		MessageDigest digest = null;
		
		f = new File(filePath);
		if(f.exists() == false || !f.isFile()) {
			return false;
		}
			
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			SystemUIUtil.closeQuietly(in);
		}

		String hash = convertHashToString(digest.digest());

		fMD5 = new File(md5FilePath);
		if(fMD5.exists() == false || !fMD5.isFile()) {
			return false;
		}
		String hash2 = null;
		try {
			iStream = new FileInputStream(fMD5);
			isReader = new InputStreamReader(iStream);
			reader = new BufferedReader(isReader);
			hash2 = reader.readLine();
		}catch(Exception exe) {
			exe.printStackTrace();
			return false;
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(isReader);
			SystemUIUtil.closeQuietly(reader);
		}

		FlurryAppManager.log("hash = " + hash + " ,hash2 = "+hash2);
		if(hash.equals("") || hash2 == null || hash2.equals("") || !hash.equals(hash2)) {
			FlurryAppManager.log("UEA_CheckMD5 1");
			FlurryAppManager.log("" + hash.equals(hash2));
			return false;
		}
		
		FlurryAppManager.log("UEA_CheckMD5 2");
		return true;
	}

	/**
	 * Same digest as CheckMD5; returns an empty string when the file is missing or cannot be read.
	 */
	public static String GetFileMD5(String filePath) {
		File f = null;
		FileInputStream in = null;
		MessageDigest digest = null;
		
		f = new File(filePath);
		if(f.exists() == false || !f.isFile()) {
			return "";
		}
		
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0 ,len);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			SystemUIUtil.closeQuietly(in);
		}

		return convertHashToString(digest.digest());
	}
	
	/**
	 * Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair. Byte 0x0a
	 * gives 10 + 256 = 266, hex 10a, kept as 0a. Byte -1 gives 255 + 256 = 511, hex 1ff, kept as
	 * ff.
	 */
	private static String convertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for(int i = 0; i < md5Bytes.length; i++) {
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		
		return returnVal.toLowerCase();
	}
	
	/**
	 * Runs first on UpdateThread. It clears the external cache folder named after the package,
	 * then decides whether gamedata/artres must be reset. A missing folder or missing version.meta
	 * always resets; otherwise needToCopyNewRes decides. A reset deletes artres and the private
	 * minilib folder, recreates artres, and copies patcher.xml into gamedata and version.meta into
	 * artres. Any exception is logged and the update continues.
	 */
	public static void unzipAndCopyAssetsTo() {
		try {
			//delete the cache file
			File file = new File(Environment.getExternalStorageDirectory(), m_PackageName+"cache");
			if (file.exists()) {
				RemoveDir(file.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String resPath = UpdateEngineActivity.getAssetsOutDir() + "/artres";
		File artres = new File(resPath);
		try {
			boolean copyRes = false;
			if (artres.exists()) {
				File file = new File(resPath + "/version.meta");
				if (!file.exists()) {
					copyRes = true;
				} else {
					String appResPath = "sdxl_assets/artres/" + "version.meta";
					String docResPath = resPath;
					copyRes = needToCopyNewRes(appResPath, docResPath);
				}
			} else {
				artres.mkdirs();
				copyRes = true;
			}

			if (copyRes) {
				// This test also passes right after the mkdirs above, so a freshly made artres
				// folder is removed and recreated as well.
				if (artres.exists()) {
					RemoveDir(artres.getPath());
					RemoveDir(UpdateEngineActivity.getAppPrivateDir() + "/minilib");
					artres.mkdirs();
				}
				copyAssetsFile("patcher.xml", "sdxl_assets", UpdateEngineActivity.getAssetsOutDir());
				copyAssetsFile("version.meta", "sdxl_assets/artres", artres.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts a zip file from disk into dst, with the same outside-path skip as unZipFile, and
	 * returns whether it got through without an IOException. Existing files are truncated by
	 * FileOutputStream rather than deleted first.
	 */
	public static boolean unZipFileToTargetDir(String src, String dst) {
		FileInputStream inputStream = null;
		InputStream iStreamSource = null;
		ZipInputStream zipInputStream = null;
		FileOutputStream fout = null;
		try {
			inputStream = new FileInputStream(new File(src));
			iStreamSource = new BufferedInputStream(inputStream);
			zipInputStream = new ZipInputStream(iStreamSource);
			byte buff[] = new byte[1024 * 1024];
			Log.d(TAG, "CopyAssetsWithoutVersion:Unzip Start");
			ZipEntry ze = null;
			File baseDir = new File(dst + "/");
			while ((ze = zipInputStream.getNextEntry()) != null) {
				File f = new File(dst + "/" + ze.getName());
				if (!isInsideDir(baseDir, f)) {
					Log.d(TAG, "CopyAssetsWithoutVersion:Skip Entry: " + ze.getName());
					continue;
				}
				if (ze.isDirectory()) {
					f.mkdirs();
					Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: "
							+ f.getPath());
				} else {
					File fileParent = f.getParentFile();
					if(!fileParent.exists()) {
						fileParent.mkdirs();
					}
					
					fout = new FileOutputStream(f);
					int len = -1;
					while ((len = zipInputStream.read(buff)) > 0) {
						fout.write(buff, 0, len);
					}
					fout.close();
					Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: "
							+ f.getPath());
				}
			}
			Log.d(TAG, "CopyAssetsWithoutVersion:Unzip End");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			SystemUIUtil.closeQuietly(fout);
			SystemUIUtil.closeQuietly(zipInputStream);
			SystemUIUtil.closeQuietly(iStreamSource);
			SystemUIUtil.closeQuietly(inputStream);
		}
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved. With base /a/b, both /a/b
	 * and /a/b/c pass. /a/bc fails because a separator is added to the base before the prefix
	 * test.
	 */
	private static boolean isInsideDir(File baseDir, File f) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return path.startsWith(basePath);
	}

	/**
	 * Static form of copyFile with the asset folder passed in, used by unzipAndCopyAssetsTo.
	 * Errors are logged, and only an exact IOException about no space left shows a toast.
	 */
	private static void copyAssetsFile(String fileName, String assetDir, String oPath) {
		InputStream iStream = null;
		FileOutputStream oStream = null;
		try {
			File f = new File(oPath + "/" + fileName);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();

			// read from asset and copy to dest
			iStream = GameApp.getApp().getResources().getAssets()
					.open(assetDir + "/" + fileName);

			Log.d(TAG, "copy file " + fileName);
			oStream = new FileOutputStream(f, true);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = iStream.read(buffer)) > 0) {
				oStream.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (IOException.class == e.getClass()) {
				if (e.toString().indexOf("No space left on device") != -1) {
					String no_space_tip = null;
					try {
						no_space_tip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("no_space_tip", "string"));
					} catch (Exception e1) {
						e1.printStackTrace();
						no_space_tip = "存储空间不足！";
					}
					Toast.makeText(GameApp.getApp(), no_space_tip, Toast.LENGTH_LONG).show();
				}
			}
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(oStream);
		}
	}

	/*================================video section =====================================*/

	private void playVideo() {
		// Reads the played flag from gamedata/cgsetting; if it is yes, the update starts at once.
		// Otherwise the flag is saved before playback, so the intro plays at most once even if
		// interrupted. mVideoPlayEnd stays false until the video ends, fails or is stopped.
		boolean videoPlayed = false;
		Properties properties = null;
		properties = Utils.loadConfig(getAssetsOutDir() + "/cgsetting");
		if(properties != null) {
			String played = (String)properties.get("played");
			if(played != null) {
				if(played.equals("yes")) {
					videoPlayed = true;
				}
			}
		}
		
		if(videoPlayed) {
			StartUpdate();
		} else {
			mVideoPlayEnd = false;
			try {			
				properties = new Properties();
				properties.put("played", "yes");
				Utils.saveConfig(getAssetsOutDir() + "/cgsetting", properties);
				// Falls back to 800x600 if the display cannot be measured. From API 17
				// getRealMetrics is used, which includes the system bars in the size.
				int w = 800;
				int h = 600;
				DisplayMetrics r = new DisplayMetrics();
				try
				{
		            if (Build.VERSION.SDK_INT >= 17) 
		            {
		            	this.getWindowManager().getDefaultDisplay().getRealMetrics(r);
		            }
		            else
		            {
		            	this.getWindowManager().getDefaultDisplay().getMetrics(r); 
		            }
		            w = r.widthPixels;  
		            h = r.heightPixels; 
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// On a playback error the view is stopped and removed, the flag is set and the
				// update starts; returning true marks the error as handled.
				MediaPlayer.OnErrorListener listener = new MediaPlayer.OnErrorListener(){

					@Override
					public boolean onError(MediaPlayer mp, int what,
							int extra) 
					{
						mVideoPlayEnd = true;
						try {
							if(mVideoView != null)
							{
								mVideoView.stop();
								mVideoContainer.removeView(mVideoView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mVideoView = null;
						StartUpdate();
						Log.d(TAG, "CG Play Error");
						return true;
					}
				};

				mVideoView = new Cocos2dxVideoView(this, 2);
				mVideoView.setVideoFileName("logo.mp4");
				mVideoView.setVideoRect(0, 0, w, h);
				mVideoView.setFullScreenEnabled(true, w, h);
				mVideoView.setCanPause(false);
				mVideoView.setCanSeekPlay(false);
				mVideoView.setOnErrorListener(listener);
				
				// Completion goes through ViewCallBack, which delays onVideoPlayEnd by 500 ms.
				mVideoView.setOnCompletionListener(new ViewCallBack());
				
				mVideoContainer.addView(mVideoView);
				mVideoView.start();
			} catch (Exception e) {
				// If building or starting the view throws, the flag is set so StartUpdate is not
				// blocked.
				e.printStackTrace();
				mVideoPlayEnd = true;
				//start update if play failed.
				StartUpdate();
			}
		}
	}
	
	/**
	 * Also called by checkVersion and the fail message. It sets the flag first so a later
	 * StartUpdate is not blocked, and leaves the views alone when no video is showing.
	 */
	public void stopVideo() {
		mVideoPlayEnd = true;
		if(mVideoView != null)
		{
			mVideoView.stop();
			mVideoContainer.removeView(mVideoView);
			mVideoView = null;
		}
	}
	
	/**
	 * Normal end of the intro: removes the view without stopping it and starts the update.
	 */
	public void onVideoPlayEnd() {
		mVideoPlayEnd = true;
		if(mVideoView != null)
		{
			mVideoContainer.removeView(mVideoView);
			mVideoView = null;
		}
		StartUpdate();
	}

	/*================================video section =====================================*/
	
	private void StartUpdate() {
		// Returns while the video still plays. Otherwise it starts checkVersion on one thread and
		// UpdateThread on another, with no order between them. Each call starts fresh threads, so
		// the retry button runs both again.
		if (!mVideoPlayEnd) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				checkVersion();
			}
		}).start();

		m_UpdateThread = new UpdateThread();
		m_UpdateThread.start();
		FlurryAppManager.log("UEA_StartUpdate");
	}
	
	/**
	 * Uses the platform exit screen when JniProxy.usePlatformExit is set. Otherwise it asks for
	 * confirmation: yes ends the whole process, and no only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		FlurryAppManager.log("UEA_onBackPressed");
		if(JniProxy.usePlatformExit)
			JniProxy.showExitScreen();
		else
		{
			final LedoDialog ledoDialog = new LedoDialog(UpdateEngineActivity.this);
			ledoDialog.setMessage(GameApp.getApp().getResourceString("exittip", "string"));
			ledoDialog.setYesOnclickListener(GameApp.getApp().getResourceString("exityes", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					ledoDialog.dismiss();
					FlurryAppManager.onKillUMProcess(GameApp.getApp());
					JniProxy.release();
					GameApp.getApp().finish();
					System.exit(0);
				}
			});
			ledoDialog.setNoOnclickListener(GameApp.getApp().getResourceString("exitno", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					ledoDialog.dismiss();
				}
			});
			ledoDialog.setCancelable(false);
			ledoDialog.show();
		}
	}

	/**
	 * The progress runnable in use. The three-argument NotifyStep replaces or clears it, and Clear
	 * nulls it.
	 */
	public static ProRunnable s_ProThread = null;
	
	/**
	 * Checks PVR, then ATC, then DXT, so a list containing both PVR and DXT yields TFORMAT_PVR; a
	 * null or empty list yields TFORMAT_COMMON.
	 */
	private static int GetSupportedTextureType()
	{
		if(m_strGlExtensions == null || m_strGlExtensions.length() == 0)
		{
			Log.d(TAG, "error: glextensions is not inited");
			return TFORMAT_COMMON;
		}
		
		if(m_strGlExtensions.indexOf(PVR_MAGIC) >= 0)
			return TFORMAT_PVR;
		else if(m_strGlExtensions.indexOf(ATC_MAGIC) >= 0)
			return TFORMAT_ATC;
		else if(m_strGlExtensions.indexOf(DXT_MAGIC) >= 0)
			return TFORMAT_DXT;
		
		return TFORMAT_COMMON;
	}
	
	/**
	 * Returns the width as text, or an empty string if JniProxy.currentActivity cannot be
	 * measured.
	 */
	public static String getScreenWidthInfo()
	{
		String screenWidthInfo = "";
		
	    DisplayMetrics metric = new DisplayMetrics();
	    try
	    {
	    	JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	screenWidthInfo += metric.widthPixels;
	    } 
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return screenWidthInfo;
	}
	
	public static String getScreenHeightInfo()
	{
		String screenHeightInfo = "";
		
	    DisplayMetrics metric = new DisplayMetrics();
	    try
	    {
	    	JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	screenHeightInfo +=  metric.heightPixels;
	    } 
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    return screenHeightInfo;
	}
	
	/**
	 * An empty string from either getter makes parseInt throw. In getResourceUpdateUrl that
	 * exception is caught and the default URL is returned.
	 */
	private static void GetResolution()
	{
		m_ResScreenHeight = Integer.parseInt(getScreenHeightInfo());
		m_ResScreenWidth = Integer.parseInt(getScreenWidthInfo());
	}
	
	/**
	 * Keyed by each entry's JSON type and read back with a TFORMAT value. Entries persist across
	 * calls, and a repeated type replaces the earlier one.
	 */
	private static HashMap<Integer,ChipsetUnit> ChipsetInfo = new HashMap<Integer,ChipsetUnit>();
	
	private static boolean ResDownLoaded = false;
	/**
	 * The update_need_select string must parse as an int, and 0 turns selection off. Otherwise
	 * selection is needed until the updatetype file holds haveselected=yes, which
	 * saveHaveSelectUpdateUrl writes.
	 */
	public static boolean needToSelectUpdateUrl()
	{
		if(Integer.parseInt(GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_need_select", "string"))) == 0)
		{
			return false;
		}
		
		Properties properties = Utils.loadConfig(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype");
		if(properties != null) {
			String haveselected = (String)properties.get("haveselected");
			if(haveselected != null) {
				return !haveselected.equals("yes");
			}
		}
		
		return true;
	}
	
	public static void saveHaveSelectUpdateUrl()
	{
		Properties properties = new Properties();
		properties.put("haveselected", "yes");
		Utils.saveConfig(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype", properties);
	}
	
	/**
	 * Reads gamedata/artres/updateselect.json as GBK text and returns the updateurl of the first
	 * array element. A missing file, bad JSON or missing key keeps the update_select_url resource
	 * string.
	 */
	public static String getResourceSelectUrl()
	{
		String default_url = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_select_url", "string"));
		
		FileInputStream iStream = null;
		InputStreamReader isReader = null;
		try
		{
			File file=new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/updateselect.json");
			iStream = new FileInputStream(file);
			int data;
			isReader = new InputStreamReader(iStream, "gbk");
			String res = "";
			while((data = isReader.read()) != -1)
			{
				res += (char) data;
			}
			JSONArray jArray = new JSONArray(res);
			if(jArray.length() > 0)
			{
				JSONObject jObject = jArray.getJSONObject(0);
				try
				{
					default_url = jObject.getString("updateurl");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} finally {
			SystemUIUtil.closeQuietly(iStream);
			SystemUIUtil.closeQuietly(isReader);
		}
		
		return default_url;
	}

	/**
	 * Decodes loading1.jpg from the assets, or returns null if it cannot be opened.
	 */
	private Bitmap getBackImage() {
		FlurryAppManager.log("UEA_getBackImage");
		InputStream is = null;
		try {
			is = getAssets().open("loading1.jpg");

			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SystemUIUtil.closeQuietly(is);
		}
		return null;
	}
	
	/**
	 * Fetches target_url/verfile_name, where target_url comes from getResourceSelectUrl, and
	 * parses a JSON array whose first object lists the chipsets and the resolution thresholds.
	 * When the device's texture type has a chipset entry, the result is
	 * target_url/chipset/restype. Otherwise it is the update_default_select_url resource string,
	 * which is also returned on any network, HTTP or parse failure.
	 */
	public static String getResourceUpdateUrl()
	{
		FlurryAppManager.log("UEA_getResourceUpdateUrl");
		String target_url = getResourceSelectUrl();
		String verfile_name = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("verfile_select_name", "string"));
		String default_select_url = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_default_select_url", "string"));
		
		HttpURLConnection conn = null;
		InputStream inStream = null;
		InputStreamReader inStreamReader = null;
		try 
		{
			conn = (HttpURLConnection) new URL(target_url + "/" + verfile_name).openConnection();
			// Gives up after 10 s when connecting and after 20 s of waiting on a read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			// Integer division groups status codes: 404 / 100 = 4 and 503 / 100 = 5 throw. Any
			// other code goes on to read the body.
			if(conn.getResponseCode() / 100 == 4)
			{
				throw new Exception("getResourceUpdateUrl fail1");
			}
			
			if(conn.getResponseCode() / 100 == 5)
			{
				throw new Exception("getResourceUpdateUrl fail2");
			}
			
			inStream = conn.getInputStream();
			inStreamReader = new InputStreamReader(inStream, "gbk");
			
			String res = "";
			int temp;
			while ((temp = inStreamReader.read()) != -1)
			{
				res += (char) temp;
			}
			
			JSONArray jArray = new JSONArray(res);
			if(jArray.length() > 0)
			{
				JSONObject root = jArray.getJSONObject(0);
				JSONArray chipsetlist = root.getJSONArray("chipset");
				
				for(int i = 0; i < chipsetlist.length(); i++)
				{
					JSONObject unit = chipsetlist.getJSONObject(i);
					int t = Integer.parseInt(unit.getString("type"));
					ChipsetUnit u = new ChipsetUnit();
					u.type = t;
					u.filename = unit.getString("name");
					Log.e("updateengine", "json: name:" + u.filename + " type:" + u.type);
					
					JSONArray restypelist = unit.getJSONArray("restype");
					for(int j = 0; j < restypelist.length(); j++)
					{
						String restypename = restypelist.getJSONObject(j).getString("res");
						u.restypearray.add(restypename);
						Log.e("updateengine", "json: restypename:" + restypelist.getJSONObject(j).getString("res"));
					}
					ChipsetInfo.put(t, u);
				}
				
				Res100Height = Integer.parseInt(root.getString("100reshigh"));
				Res100Width = Integer.parseInt(root.getString("100reswidth"));
				Res70Height = Integer.parseInt(root.getString("70reshigh"));
				Res70Width = Integer.parseInt(root.getString("70reswidth"));
				
				GetResolution();
				
				// Compares pixel areas. Against the default 960x640 threshold (614,400), a
				// 1920x1080 screen (2,073,600) picks 100. An 800x480 screen (384,000) meets the
				// default 70 threshold of 384,000 and picks 70, and anything smaller picks 50.
				if(m_ResScreenHeight * m_ResScreenWidth >= Res100Height * Res100Width)
				{
					m_ResType = "100";
				}
				else if(m_ResScreenHeight * m_ResScreenWidth >= Res70Height * Res70Width)
				{
					m_ResType = "70";
				}
				else
				{
					m_ResType = "50";
				}

				Log.e("updateengine", m_ResType 
							+ " resscreen: " + m_ResScreenHeight + " " + m_ResScreenWidth 
							+ " res100: " + Res100Height + " " + Res100Width 
							+ " ====" + Res70Height + " " + Res70Width);
				
				ChipsetUnit chipsetRes = ChipsetInfo.get(GetSupportedTextureType());
				if(chipsetRes != null)
				{
					m_ChipsetName = chipsetRes.filename;
					
					// A chipset with one restype forces that type. With several, the area-based
					// type is kept if it is listed, else the first is used: list [70, 50] with
					// type 100 gives 70. An empty list keeps the area-based type.
					if(chipsetRes.restypearray.size() == 1)
					{
						m_ResType = chipsetRes.restypearray.get(0);
					}
					else if(chipsetRes.restypearray.size() > 1)
					{
						boolean isResolutionSuited = false;
						for(int i = 0; i < chipsetRes.restypearray.size(); i++)
						{
							if(m_ResType.equals(chipsetRes.restypearray.get(i)))
							{
								isResolutionSuited = true;
							}
						}
						
						if(!isResolutionSuited)
						{
							m_ResType = chipsetRes.restypearray.get(0);
						}
					}
					
					default_select_url = target_url + "/" + m_ChipsetName + "/" + m_ResType;
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			
			SystemUIUtil.closeQuietly(inStream);
			SystemUIUtil.closeQuietly(inStreamReader);
		}
		
		return default_select_url;
	}
	
	/**
	 * Native functions from the updateengine library. needToCopyNewRes compares getDocResVersion's
	 * result with the packaged version, and treats a 0 from nativemountArtresTest as a reason to
	 * copy.
	 */
	private static native int getDocResVersion(String docResPath);
	private static native int nativemountArtresTest(String docResPath);
}
