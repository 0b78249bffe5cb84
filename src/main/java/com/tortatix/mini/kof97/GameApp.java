/*
 * Runs the startup sequence and host shell of a Cocos2d-x game activity, and leaves the SDK calls
 * to subclasses through abstract methods. onCreate checks a first-install marker and an optional
 * user-agreement file. onCreateFinished then leads through a logo video or splash images toward
 * initializeSDK, and an UpdateEngineActivity result of 99999999 runs initializeSDK and initGame,
 * which builds the GL view and a launch overlay. The instance returned by getApp is shared by
 * static entry points such as purchaseWithJson and DownloadMyServerInfos. Results go back to Lua
 * as Cocos2dxLuaJavaBridge calls queued on the GL thread, and only after IsGameInitOk is set. A
 * weakly referencing handler turns message codes into hiding the overlay, showing dialogs or
 * ending the process.
 */
package com.tortatix.mini.kof97;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortatix.mini.updateengine.AppUpdateManager;
import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.mini.view.DialogInvokeNew;
import com.tortatix.mini.voice.ZenviRoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoView;
import org.json.JSONObject;

public abstract class GameApp extends Cocos2dxActivity {

	/**
	 * Set by NotifyInitOK. The server-info download, OnPlatformBuyComplet and the battery receiver
	 * all check it, so nothing is queued to Lua before the game reports it is ready; anything that
	 * arrives earlier is dropped.
	 */
	public static  boolean IsGameInitOk=false;
	public static  boolean IsBuglyFirstOk=false;

	protected boolean 	m_isCheckNetworkOK = false;		//检查网络返回为true
	protected boolean 	m_isSplashEnd = false;			//闪屏结束
	protected boolean   m_isInitSDKSucceed = false;		//SDK初始化成功
	/**
	 * startGame sets this before doing anything else, so later calls return without opening a
	 * second update activity or space dialog.
	 */
	protected boolean	m_hasStartedGame = false;		//是否已经自动登录启动游戏
	protected boolean HasDownloadServerInfo=false;
	/**
	 * When true, the SDK is initialised only after the splash images end, in onShowSplashEnd. When
	 * false, it is initialised before the splash or at video end, and onShowSplashEnd only shows
	 * the network dialog.
	 */
	public static boolean delayInitSDk = true;

	public Cocos2dxGLSurfaceView mGLView;
	/**
	 * Static so that a re-created activity sees the overlay was already built; initializeGame
	 * builds all three only while m_launchView is null, and HIDE_LAUNCH_VIEW nulls them again.
	 */
	public static ImageView m_launchView;
	public static ImageView m_launchView_loading;
	public static RelativeLayout m_launchLayout;
	/**
	 * Set only by the first instance constructed in the process.
	 */
	private static GameApp gameApp;
	private static String TAG="GameApp";
	/**
	 * Static, so a second onCreate in the same process takes the reInitGame branch instead of the
	 * first-run sequence.
	 */
	private static Boolean start=true;
	/**
	 * Message codes handled by GameAppHandler and posted through SendGameUIMessage.
	 * SCREEN_ORIENTATION_SENSOR_LANDSCAPE is instead passed to setRequestedOrientation, where 6 is
	 * the platform's sensor-landscape value.
	 */
	public static final int HIDE_LAUNCH_VIEW = 0;
    public static final int SDK_LOGIN_FAIL = 1;
	public static final int SDK_INIT_FAIL = 2;
	public static final int SDK_NET_FAIL = 3;
	public static final int SHOW_EXIT_SCREEN = 4;
	public static final int EXIT_Game = 5;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private FrameLayout mLogoVideoLayout;
	private Cocos2dxVideoView mVideoView = null;
	/**
	 * Request codes that onRequestPermissionsResult routes on; addPermission passes them through.
	 */
	public static final int REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS = 1;
	public static final int REQUEST_CODE_ASK_MOUNT_PERMISSIONS = 2;
	public static final int REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS = 3;
	/**
	 * Load types handed to LedowebviewActivity by getHttpUrl and loadUrlWebview.
	 */
	private static final String LOADTYPE_GET = "get";
	private static final String LOADTYPE_BXZW = "bxzw";
	/**
	 * Equal to API level 9; initializeGame forces landscape only at or above it.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;

	/**
	 * Fetched again in every onResume; the volume keys in onKeyDown use it.
	 */
	public static AudioManager mAudioManager;
	/**
	 * The plain m_cur_* fields hold the last level and status that Lua accepted, and the *_temp_*
	 * fields hold the value being sent. The receiver sends only when a reading differs from the
	 * accepted one, and the accepted value advances only when the Lua call returns something other
	 * than -1, so a failed call is retried on the next broadcast.
	 */
	private String m_battery_level_str=null;
	private int m_cur_battery_level=0;
	private int m_cur_battery_temp_level=0;
	private String m_battery_status_str=null;
	private int m_cur_battery_status=0;
	private int m_cur_battery_temp_status=0;

	private static ArrayList<String> onceArray=new ArrayList<String>();
	/**
	 * decodeMac looks up each upper-cased digit here; its index is that digit's value.
	 */
	private static String hexString = "0123456789ABCDEF";

	/**
	 * Read from string resources in both onCreate branches, and compared in onCreateFinished and
	 * onInitSDKSuccess.
	 */
	public static String channel;  //渠道
	/**
	 * Read from the platform_suffix resource. It picks the agreement dialog style, which
	 * permissions doLogin and doZenviRoInit request, and the plat parameter of
	 * DownloadMyServerInfos.
	 */
	public static String platformID;
	private Handler splashHandler = null;

	/**
	 * Created in onCreate; onGameLaunched and SendGameUIMessage post to it, so they rely on
	 * onCreate having run.
	 */
	private Handler m_app_handler = null;
	
	/**
	 * The first instance sets the static reference in its constructor, so getApp returns it even
	 * before its onCreate runs. A relaunch's duplicate, which finishes in onCreate, leaves it be.
	 */
	public GameApp()
	{
		if (gameApp == null) {
			gameApp = this;
			SystemUIUtil.setActivity(gameApp);
		}
	}
	
	public boolean isCheckNetworkOK()
	{
		return m_isCheckNetworkOK;
	}

	public boolean isSplashEnd()
	{
		return m_isSplashEnd;
	}

	public boolean isInitSDKSuccess()
	{
		return m_isInitSDKSucceed;
	}

	public void setCheckNetworkOKFlag(boolean flag)
	{
		m_isCheckNetworkOK = flag;
	}

	public void setSplashEndFlag(boolean flag)
	{
		m_isSplashEnd = flag;
	}

	public void setInitSDKSucceedFlag(boolean flag)
	{
		m_isInitSDKSucceed = flag;
	}

	/**
	 * The start condition needs both the network check and the splash end; SDK success is not part
	 * of it.
	 */
	public boolean isMeetStartGameCondition()
	{
		return m_isCheckNetworkOK && m_isSplashEnd;
	}
	
	public void onfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launch that only brought the existing task to the front finishes this duplicate at
		// once. The constructor left gameApp pointing at the running instance, so onDestroy ends
		// this one alone.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
				!= 0) {
			finish();
			return;
		}

		AppUpdateManager.TestHttpAddress(this);

		FlurryAppManager.log("GameApp sonCreate start");

		// First creation in this process takes the full path. Later creations rebuild the handler
		// if needed, re-read the resources and go straight to reInitGame, skipping the agreement,
		// video and splash.
		if(start)
		{
            FlurryAppManager.log("GA_onCreate");
            	start = false;
	            m_app_handler=new GameAppHandler(this);
				// getUpdateResourceId looks resources up by name; a missing name gives id 0, and
				// getString then throws.
				channel =getString(getUpdateResourceId("channel", "string"));
				platformID = getString(getUpdateResourceId("platform_suffix", "string"));

				JniProxy.currentActivity = this;
				//添加第一次安装log
				boolean isFirstInstall = true;
				Log.i("oncreate","-----/deleteFlurryAppManager.InitBugly()");
				FlurryAppManager.IniMTJ();
				LocalNotify.init(this);
				CrashHandler.getInstance().init();
				monitorBatteryState();
				//全屏代码
				hideNavigationBar();
				// The installs file marks the first install. If it is missing, or lacks
				// installed=yes, this is a first install: it is reported and the file is written,
				// so later launches see installed=yes. An exception skips the report and the save.
				try
				{
					Properties bundlepro = com.tortatix.mini.updateengine.Utils.loadConfig(UpdateEngineActivity.getFileOutDir() + "/installs");
					if(bundlepro != null)
					{
						String agree=(String)bundlepro.get("installed");
						if(agree != null)
						{
							if(agree.equals("yes")){
								isFirstInstall = false;
							}
						}
					}
					FlurryAppManager.setIsFirstInstallGame(isFirstInstall);
					if(isFirstInstall)
					{
						Properties prop = new Properties();
						prop.put("installed", "yes");
						com.tortatix.mini.updateengine.Utils.saveConfig(UpdateEngineActivity.getFileOutDir() + "/installs", prop);
					}
				}catch(Exception exc){
					Log.i("oncreate","-----/installs is empty");
				}
				//需要展示 用户使用条款
				boolean hasAgreeMent = false;
				// The agreement is needed when the useragreement resource is "1" and the useragree
				// file lacks useragreed=yes; a load error counts as not agreed.
				try
				{
					Properties bundlepro = com.tortatix.mini.updateengine.Utils.loadConfig(UpdateEngineActivity.getFileOutDir() + "/useragree");
					if(bundlepro != null)
					{
						String agree=(String)bundlepro.get("useragreed");
						if(agree != null)
						{
							hasAgreeMent=agree.equals("yes");
						}
					}
				}catch(Exception exc){
					Log.i("oncreate","-----/useragree is empty");
				}
				boolean showAgreeMent = getString(getUpdateResourceId("useragreement", "string")).equals("1");
				
				if(showAgreeMent && !hasAgreeMent)
				{					
					// Every branch passes the same callbacks; only ldad gets style 1 and the rest
					// get 4. After the dialog, onCreateFinished runs from userAgreeOK instead of
					// from here.
					if(platformID.equals("ldad"))
					{						
						DialogInvokeNew.NeedAgreeMent(this,new userAgreeOK(), new userAgreeCancle(), 1);
					}
					else if(platformID.equals("hawi"))
					{
						DialogInvokeNew.NeedAgreeMent(this, new userAgreeOK(), new userAgreeCancle(), 4);
					} else if (platformID.equals("msdk") || platformID.equals("hono")) {
						DialogInvokeNew.NeedAgreeMent(this, new userAgreeOK(), new userAgreeCancle(), 4);
					} else{	
						DialogInvokeNew.NeedAgreeMent(this, new userAgreeOK(), new userAgreeCancle(), 4);
					}
				}
				else {
					onCreateFinished();
				}
		}
		else{
			FlurryAppManager.log("GA_onCreate start = false ");
			if(m_app_handler ==null)
			{
				m_app_handler=new GameAppHandler(this);
			}
			channel =getString(getUpdateResourceId("channel", "string"));
			platformID = getString(getUpdateResourceId("platform_suffix", "string"));
			reInitGame();
		}
    }
    
    /**
     * Continues startup, either from onCreate or from userAgreeOK. One excluded channel stops here
     * with nothing further started. The two listed channels skip the logo video and go to the
     * splash images or to direct SDK init, depending on delayInitSDk. Every other channel plays
     * the logo video one millisecond later, posted through a Handler created on this thread.
     */
    public void onCreateFinished(){
    	Log.i("onInitSDKSuccess","-----FlurryAppManager.InitBugly()start");
		FlurryAppManager.InitBugly();
    	Log.i("onInitSDKSuccess","-----FlurryAppManager.InitBugly()end");
		if(!channel.equals("kof97tw")) {
			if(channel.equals("duoku") || channel.equals("oppo")) {
				if(delayInitSDk) {
					showSplashImages();
				} else {
					getApp().initializeSDK();
				}
			} else {
				splashHandler = new Handler();
				splashHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						playLedoLogoVideo();
					}
				}, 1);
			}
		}
    }

	Runnable m_ranRunnable=new Runnable() {
		@Override
		public void run() {
			Log.e("oncreate", "postDelayed");
			GameApp.getApp().finish();
			System.exit(0);
		}
	};
	/**
	 * Returns false when the name contains one of six listed substrings or equals one of four
	 * exact names, and true otherwise.
	 */
	public final boolean IsGetAPPContext(String packagename) {
		if(
				packagename.indexOf("com.sec.android")!=-1
						|| packagename.indexOf("com.samsung")!=-1
						|| packagename.indexOf("com.huawei")!=-1
						|| packagename.indexOf("com.coloros")!=-1
						|| packagename.indexOf("com.hihonor")!=-1
						|| packagename.indexOf("com.oplus")!=-1
						|| packagename.equals("com.taobao.idlefish")
						|| packagename.equals("com.molink.john.hummingbird")
						|| packagename.equals("com.baidu.tieba")
						|| packagename.equals("com.eg.android.AlipayGphone")
		) {
			return false;
		}
		return true;
	}
    /**
     * For the two listed channels with delayInitSDk false, onCreateFinished started the SDK and
     * skipped the splash, so the splash images are shown here once init succeeds.
     */
    public void onInitSDKSuccess()
    {
		FlurryAppManager.log("GA_onInitSDKSuccess");

		if(channel.equals("duoku") || (channel.equals("oppo"))){
			if (delayInitSDk == false) //直接初始化sdk
				showSplashImages();
		}
		FlurryAppManager.InitBugly();
		FlurryAppManager.IniMTJ();
     } 
    
    public void playLedoLogoVideo(){
		FlurryAppManager.log("GA_playLedoLogoVideo");

    	//播放logo动画
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The frame replaces the whole content view; initializeGame later replaces it again with
		// the game frame.
		mLogoVideoLayout = new FrameLayout(this);
		mLogoVideoLayout.setLayoutParams(params);
		
		setContentView(mLogoVideoLayout);
		
		mVideoView = new Cocos2dxVideoView(this, 1);
		
		mLogoVideoLayout.addView(mVideoView);
		
		mVideoView.setVideoFileName("ledologo.mp4");
		mVideoView.setZOrderOnTop(true);
		
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		
		// The 800x600 size is used only if reading the display metrics throws.
		int w = 800;
		int h = 600;
		try{
	        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        w = dm.widthPixels;
	        h = dm.heightPixels;
		}catch(Exception ex){
			ex.printStackTrace();
		}
        mVideoView.setVideoRect(0, 0, w, h);
        
        mVideoView.setFullScreenEnabled(true, w, h);
        // The video can't be paused or seeked, so it plays through to completion before startup
        // goes on.
        mVideoView.setCanPause(false);
        mVideoView.setCanSeekPlay(false);
        
        mVideoView.setOnCompletionListener(new Cocos2dxVideoView.OnVideoEventListener() {
        	public void onVideoEvent(int tag, int event){
        		// 3: playback completed
        		if(event == 3){
        			GameApp.getApp().onVideoEnd();
        		}
        	}
        });
        
        mVideoView.start();
    }
    
    /**
     * Detaches and drops the video and its layout, so onPause and onResume stop toggling it; the
     * null checks let a repeated completion event pass.
     */
    public void onVideoEnd(){
		FlurryAppManager.log("GA_onVideoEnd");

    	if(mVideoView != null){    		
    		if(mLogoVideoLayout != null){
    			mLogoVideoLayout.removeView(mVideoView);
    		}
    		
    		mVideoView = null;
    	}
    	
    	if(mLogoVideoLayout != null){
    		mLogoVideoLayout.setVisibility(View.GONE);
    		mLogoVideoLayout = null;
    	}
		// With delayed init the splash images come next. Otherwise the splash is marked done and
		// the SDK init and network dialog run together in one UI-thread step.
		if(delayInitSDk) {
			showSplashImages(); // 延迟初始化
		}
		else  {
			getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_isSplashEnd = true;
					getApp().initializeSDK();
					getApp().CheckAndShowNetworkDialog();
				}
			});
		}
    }

    public void showSplashImages(){
		FlurryAppManager.log("GA_showSplashImages");

		// splashCount comes from a string resource; Integer.valueOf throws if the resource isn't a
		// number.
		int splashCount=Integer.valueOf(getString(getApp().getUpdateResourceId("splashCount", "string")));
		// With more than one image, LogoActivity runs with request code 1, and its result 12345687
		// returns to onActivityResult, which calls onShowSplashEnd. With one or none, the splash
		// ends at once.
		if(splashCount>1)
		{
			Intent intent=new Intent(getApp(),LogoActivity.class);
			getApp().startActivityForResult(intent, 1);
		}
		else {
			onShowSplashEnd();
		}
    }
	
	public void startGame(){
		FlurryAppManager.log("GA_startGame");

		if(!m_hasStartedGame)
    	{
			m_hasStartedGame = true;
			FlurryAppManager.log("GA_startGame 1");
			//判断磁盘剩余空间
			long leftSpace = AndroidSystemInfo.getAvailabeSpace();
			Log.i("leftSpace", "left space= " + leftSpace);
		
			// 50 * 1024 * 1024 is 52,428,800 bytes. Below that a single-button dialog that can't
			// be cancelled is shown, and its only button ends the process; m_hasStartedGame stays
			// true, so the update activity never starts.
			if(leftSpace < 50 * 1024 * 1024) //剩余空间小于50M,弹出提示对话框
			{
				Log.e("leftSpace", "no space left space= " + leftSpace);
				FlurryAppManager.log("GA_startGame 2");
				final LedoDialog ledoDialog = new LedoDialog(getApp());
				ledoDialog.setTitle(getApp().getResourceString("nospacetitle", "string"));
				ledoDialog.setMessage(getApp().getResourceString("nospacemsg", "string"));
				ledoDialog.setYesOnclickListener(getApp().getResourceString("nospaceyes", "string"),
			             new DialogInterface.OnClickListener() {
			                 @Override
			                 public void onClick(DialogInterface arg0, int arg1) {
			                	 ledoDialog.dismiss();
			                	 getApp().finish();
								 System.exit(0);
			                 }
			             });
				ledoDialog.setSingle(true);
				ledoDialog.setCancelable(false);
				ledoDialog.show();
			}
			else
			{
				FlurryAppManager.log("GA_startGame 3");

				// UpdateEngineActivity's result code 99999999 later starts the SDK and the game in
				// onActivityResult.
				Intent intent=new Intent(getApp(),UpdateEngineActivity.class);
				getApp().startActivityForResult(intent, 1);	
			}
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FlurryAppManager.log("GA_onActivityResult");

		if (resultCode==99999999) {
			long startTime = System.currentTimeMillis();;
			Log.d("gameapp", "initialize game!");
	        getApp().initializeSDK();
	        initGame();
			FlurryAppManager.log("GA_onActivityResult time = " + (System.currentTimeMillis() - startTime));
			
		}
		else if(resultCode == 12345687) {
			onShowSplashEnd();
		}
	}

	/**
	 * Used for a second onCreate in the same process. The SDK is initialised first, then
	 * SystemUIUtil.LoadGameSo runs, and then the game views are built.
	 */
	public void reInitGame() {
		FlurryAppManager.log("GA_reInitGame");

		getApp().initializeSDK();
		SystemUIUtil.LoadGameSo();
		initGame();
		FlurryAppManager.log("GA_reInitGame 1");
	}

	/**
	 * Views are built before JniProxy.currentActivity is set and before
	 * JniProxy.postinitializeGame runs.
	 */
	public void initGame() {
		initializeGame();
		JniProxy.currentActivity = this;
		doPostinitializeGame();	
		FlurryAppManager.log("GA_initGame");

	}

	/**
	 * Hides the launch overlay through the handler and sets the flag that lets battery, purchase
	 * and server-info results reach Lua.
	 */
	public static void NotifyInitOK()
		{
			getApp().onGameLaunched();
		 	IsGameInitOk=true;
		}

	public void onGameLaunched() //动画结束
    {
		Message message = new Message();
        message.what = HIDE_LAUNCH_VIEW;
        m_app_handler.sendMessage(message);
    }

	/**
	 * Posts any handler code; codes the handler doesn't test, and SDK_LOGIN_FAIL, cause no action.
	 */
	public void SendGameUIMessage(int id)
	{
		Message message = new Message();
		message.what = id;
		m_app_handler.sendMessage(message);
	}

	/**
	 * With delayed init the SDK starts now and the network dialog is left to that path. Otherwise
	 * the SDK was started before the splash, so only the network dialog remains.
	 */
	protected void onShowSplashEnd() {
		JniProxy.currentActivity = this;
		FlurryAppManager.log("GA_onShowSplashEnd");
		getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_isSplashEnd = true;
				if(delayInitSDk) {
					getApp().initializeSDK(); // 延迟初始化
				} else {
					getApp().CheckAndShowNetworkDialog();
				}

			}
		});
	}
	
	/**
	 * Looks a resource up by name in this package and returns 0 when it is absent;
	 * getResourceString then throws from getString(0).
	 */
	public int getUpdateResourceId(String resName, String defType)
	{
		return getResources().getIdentifier(resName, defType, getContext().getPackageName());
	}
	
	public String getResourceString(String resName, String defType) {
		int resId = getUpdateResourceId(resName, defType);
		return getString(resId);
	}
	
	private void initializeGame()
	{
		FlurryAppManager.log("GA_initializeGame");

		// Without OpenGL ES 2.0 the activity finishes and nothing is built.
		if (detectOpenGLES20())
		{
			// 调用父类的init
			super.init();
			// 初始化cocos2dx lib
			Cocos2dxHelper.init(this, this);

			// Cocos2dxEditText layout
			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// One frame holds the Cocos2dxEditText under the GL surface; the surface is given the
			// edit text so text input can be routed to it.
			FrameLayout framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);

			//text输入要用到
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);

			framelayout.addView(edittext);

			// onCreateView comes from Cocos2dxActivity; the cast requires it to return a
			// Cocos2dxGLSurfaceView.
			mGLSurfaceView = onCreateView();
			mGLView = (Cocos2dxGLSurfaceView)mGLSurfaceView;

			framelayout.addView(mGLSurfaceView);

			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setCocos2dxEditText(edittext);
			
			//强制横屏
			if(Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD){
				setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// Keeps the screen on for as long as this window is shown.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			//セットコンテント		
			setContentView(framelayout);			

			// Adds a full-screen launch image over the game as a second content view, with an
			// animated loading indicator in the bottom-right corner; NotifyInitOK later removes
			// it. Because the views are static, it is built once per process until hidden.
			if(m_launchView == null)
	        {
				m_launchView = new ImageView(this);
				m_launchView.setImageResource(GameApp.getApp().getUpdateResourceId("waiting", "drawable"));
				m_launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1 , -1);
				m_launchView.setLayoutParams(params);
				m_launchView_loading = new ImageView(this);
				m_launchView_loading.setBackgroundResource(GameApp.getApp().getUpdateResourceId("loading1", "anim"));
				m_launchLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, -1);
				m_launchLayout.setLayoutParams(params2);
				m_launchLayout.setGravity(Gravity.FILL);
				m_launchLayout.addView(m_launchView, new RelativeLayout.LayoutParams(-1, -1));
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(-2 , -2);
				params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// The loading1 animation resource must be an animation-list, or the
				// AnimationDrawable cast on the next line throws.
				m_launchLayout.addView(m_launchView_loading, params4);
				((AnimationDrawable)m_launchView_loading.getBackground()).start();
				addContentView(m_launchLayout, new RelativeLayout.LayoutParams(-1 , -1));
	        }
		}
		else
		{
			Log.d("activity", "don't support gles2.0");
			finish();
		}		
	}

	/**
	 * The URL, post data and load type go through static setters on LedowebviewActivity, so they
	 * must be set before the activity starts.
	 */
	public static void getHttpUrl(String url, String posturi)
	{
		LedowebviewActivity.setPreLoadUrl(url);
		LedowebviewActivity.setPostData(posturi);
		LedowebviewActivity.setLoadType(LOADTYPE_GET);
		Intent intent = new Intent(getApp(),LedowebviewActivity.class);
		getApp().startActivityForResult(intent, 1);
	}
	public static void loadUrlWebview(String url)
	{
		// While the lock state is set, further calls are ignored, so at most one such web view is
		// opened.
		if(LedowebviewActivity.getLockState()!=true) {
			LedowebviewActivity.setLockState(true);
			LedowebviewActivity.setPreLoadUrl(url);
			LedowebviewActivity.setLoadType(LOADTYPE_BXZW);
			Intent intent = new Intent(getApp(), LedowebviewActivity.class);
			getApp().startActivityForResult(intent, 1);
		}
	}

	private static void postHttpUrl(String url, String posturi)
	{
	}

	public static Object getAssetManager() {
		return getApp().getResources().getAssets();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAppManager.log("GA_onPause");
		FlurryAppManager.onUMPause(this);
		Cocos2dxHelper.onPause();
		// mGLView exists only after initializeGame, so the pause is skipped during the video and
		// splash stages. The video is hidden rather than paused, and onResume shows it again.
		if(mGLView != null){
			mGLView.onPause();
		}
		if(mVideoView != null){
			mVideoView.setVisibility(View.INVISIBLE);		
		}
	}

	/**
	 * Runs only the superclass onPause, skipping the analytics, Cocos2dxHelper and GL view steps
	 * in the override above.
	 */
	protected void parentPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAppManager.log("GA_onResume");
		FlurryAppManager.onUMResume(this);
		Cocos2dxHelper.onResume();
		if(mGLView != null)
		{
			mGLView.onResume();
		}
		mAudioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
		
		if(mVideoView != null){
			mVideoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		FlurryAppManager.log("GA_onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAppManager.log("GA_onStop");
		super.onStop();
	}

	/**
	 * Destroying the running game ends the whole process, and nothing after System.exit runs. A
	 * relaunch's duplicate ends alone.
	 */
	@Override
	protected void onDestroy() {
		if (getApp() != this) {
			super.onDestroy();
			return;
		}
			FlurryAppManager.log("GA_onDestroy");
		FlurryAppManager.onKillUMProcess(getApp());
		JniProxy.release();
		getApp().finish();
		System.exit(0);
		super.onDestroy();
	}
	
	/**
	 * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is 2.0, and 3.0
	 * (0x30000) also passes.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Strips the colons and packs each hex pair into one char, so "aa:bb:cc:dd:ee:ff" becomes a
	 * six-char string passed to JniProxy.nativeSetMAC; it returns quietly when the address is
	 * null.
	 */
	public void setMacAddress() {
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String address=info.getMacAddress();
		if(address==null) return;
		address=address.replace(":","");
		address=decodeMac(address);
		JniProxy.nativeSetMAC(address);
	}

	/**
	 * This wrapper and the ones below forward to the instance's abstract SDK methods; while
	 * getApp() is null they do nothing or return 0.
	 */
	public static void transferExtendDataToSDK(String roleId, String roleName, String roleLevel
			, String zoneId, String zoneName, String msgType, String loginType, String gameFlowType) {
        if(getApp() != null){
        	FlurryAppManager.log("GA_submitExtendDataToSDK");
        	getApp().submitExtendDataToSDK(roleId, roleName, roleLevel, zoneId, zoneName, msgType, loginType, gameFlowType);
        }
	}

	public static int purchaseWithJson(String jsonParam) {
		if(getApp() != null) {
			return getApp().purchaseWithJsonStrParam(jsonParam);
		}
		return 0;
	}

	public static int SetValuesWithJson(String jsonParam)
	{
		int res=0;
		if(getApp() != null)
		{
			res=getApp().SetValuesWithJsonStrParam(jsonParam);
		}
		return res;
	}

	public static int socialShareWithJson(String jsonParam)
	{
		int ret=0;
		if(getApp() != null)
		{
			ret=getApp().socialShareWithJsonParam(jsonParam);
		}
		return ret;
	}

	public static void showGameExitScreen(String jsonParam)
	{
		if(getApp() != null)
		{
			getApp().showGameExitScreenWithJsonParam(jsonParam);
		}
	}

	public static void exitGame(String jsonParam)
	{
		if(getApp() != null)
		{
			getApp().exitGameWithJsonParam(jsonParam);
		}
	}

	/**
	 * Each SDK subclass supplies these. initializeSDK and CheckAndShowNetworkDialog are driven by
	 * the splash flow, and the rest by the static wrappers.
	 */
	protected abstract Class<?> getUpdateResourceClass();

	protected abstract void CheckAndShowNetworkDialog();
	
	protected abstract void initializeSDK();

	protected abstract void submitExtendDataToSDK(String roleId, String roleName, String roleLevel
			, String zoneId, String zoneName, String msgType, String loginType, String gameFlowType);

	protected abstract int purchaseWithJsonStrParam(String jsonParam);

	protected abstract int SetValuesWithJsonStrParam(String jsonParam);

	protected abstract int socialShareWithJsonParam(String jsonParam);

	protected abstract void showGameExitScreenWithJsonParam(String jsonParam);

	protected abstract void exitGameWithJsonParam(String jsonParam);

	public final void testGG() {
	}

	public final boolean testGG1() {
		return false;
	}

	public final boolean testGG2() {
		return false;
	}

	/**
	 * Each pair of hex digits, in either case, becomes one char of that byte's value, so "0a1B"
	 * gives the chars 0x0A 0x1B. Input of odd length throws at charAt(i+1).
	 */
	public static String decodeMac(String bytes) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);  
        // 将每2位16进制整数组装成一个字节  
        for (int i = 0; i < bytes.length(); i += 2){  
            char ca=bytes.charAt(i);
            char cb=bytes.charAt(i+1);
            // Shifting the high digit's index left by four and OR-ing in the low one gives the
            // byte, e.g. "3F" is 3<<4 | 15 = 0x3F.
            int index=hexString.indexOf(Character.toUpperCase(ca)) << 4;
            index|=hexString.indexOf(Character.toUpperCase(cb));
        	
            baos.write(index);  
        }  
        // ISO-8859-1 maps each byte 0 to 255 to the char of the same code, so the result has one
        // char per pair.
        return (new String(baos.toByteArray(), Charset.forName("ISO-8859-1")));  
    }  
	
	//得到可用的内存大小（MB）
	public int getCurFreeMemSize(){		
		long x = 0;
		try
		{
		    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
		    am.getMemoryInfo(mi);		   
		    // availMem in bytes is divided by 1,048,576 with truncation and then floored at 1,
		    // e.g. 1,572,864 bytes gives 1. An exception before the division returns 0.
		    x = mi.availMem / (1024*1024); 
		    
		    if(x < 1) x = 1;
		    
			Log.i("getCurFreeMemSize", x + "MByte");		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return (int)x;
	}
	
	//得到当前的网络类型
	public String getCurNetWorkType(){
		String strNetWorkType = "";
		
		ConnectivityManager manager=null;
		// Returns "" without a connectivity service, "WIFI" for Wi-Fi, "EDGE" for a type named so,
		// "OTHERS" for any other connected type, "no connection" when not connected and
		// "invalidResult" on an exception.
		if ((manager=(ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))!=null )   
		{   
			try{
			    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			    strNetWorkType = "EDGE";
			    if (networkInfo != null && networkInfo.isConnected())   
			    {   
			    	if (networkInfo.getTypeName().equals("WIFI"))   
			        {   
			            strNetWorkType = "WIFI";   
			        }
			        else if (networkInfo.getTypeName().equals("EDGE"))   
			        {   
			        	strNetWorkType = "EDGE";   
			        }
			        else{
			        	strNetWorkType = "OTHERS";
			        }
			    }
			    else
			    {
			    	strNetWorkType = "no connection";
			    }
			}
			catch(Exception ex){
				ex.printStackTrace();
				strNetWorkType = "invalidResult";
			}
		}
		
		return strNetWorkType;
	}
	
	//get mac address
	public String getMacAddress(){
		// Returns "" when the Wi-Fi service or its connection info is missing; otherwise it passes
		// getMacAddress's value through unchanged, null included.
		String macAddress="";
		WifiManager wifiMan = null;
		WifiInfo wifiInf = null;

		try{
			wifiMan = (WifiManager) this.getSystemService(
								Context.WIFI_SERVICE);					
		}catch(Exception exc){
			exc.printStackTrace();
		}
		if(wifiMan != null){
			wifiInf = wifiMan.getConnectionInfo();
		}
		
		if(wifiInf !=null){
			macAddress = wifiInf.getMacAddress();
		}
		
		return macAddress;
	}

	//get screen resolution
	public String getScreenResolution(){
		String strResolution = "";
		
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		
		try{
	        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // Formatted as widthxheight in pixels, e.g. "1920x1080"; the result stays "" if
	        // reading the metrics throws.
	        strResolution = dm.widthPixels + "x" + dm.heightPixels;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return strResolution;
	}

	/**
	 * Returns the width as a decimal string, or "" on failure; getScreenHeightInfo below does the
	 * same for the height.
	 */
	public String getScreenWidthInfo(){
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		String result="";
		try{
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			result=dm.widthPixels+"";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public String getScreenHeightInfo(){
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		String result="";
		try{
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			result=dm.heightPixels+"";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public static  boolean checkNetwork(Context context)
	{
		try
		{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null)
			{
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// True only when an active network exists, reports being connected and is in the
				// CONNECTED state; an exception gives false.
				if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}
		catch (Exception localException)
		{
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//if the gameView is not inited
		if(mGLView == null){
			// Until the GL view exists, Back is consumed and does nothing.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				return true;
			}
		}		
		
		switch (keyCode)
		{
		// The volume keys always adjust the music stream, showing the volume UI and playing a
		// sound, and consume the event.
		case KeyEvent.KEYCODE_VOLUME_UP://音量加
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the first instance constructed; it is null only before any GameApp exists, which the
	 * static wrappers check.
	 */
	public static  GameApp getApp()
	{
		return gameApp;
	}
	protected Cocos2dxGLSurfaceView getGLView()
		{
			return mGLView;
		}

		public static void DownloadMyServerInfos(final String baseinfo_url,final String username)
		{

			FlurryAppManager.log("GA_DownloadMyServerInfos");
			// The URL takes the form <base>/getservers?plat=<platformID>&account=<username, URL-encoded>.
			String url=baseinfo_url+"/getservers?plat=";
			url+=platformID;
			url+="&account=";
			final String fURL=url+Uri.encode(username);
			// The request runs on a new thread so the network wait stays off the caller's thread.
			// The result reaches Lua through queueEvent on the GL thread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					InputStream inputStream = null;
					InputStreamReader reader=null;
					HttpURLConnection con=null;
					try {
						URL url = new URL(fURL);
						      con = (HttpURLConnection) url.openConnection();

						// The connect timeout is 8 seconds and the read timeout 7 seconds; a
						// timeout ends in the catch blocks, and only a stack trace is printed.
						con.setConnectTimeout(8000);
						con.setReadTimeout(7000);
						con.connect();

						// 4xx and 5xx responses throw into the catch and produce no Lua call;
						// other codes read the body.
						if (con.getResponseCode() / 100 == 4)// 4開頭的是http error
							throw new Exception(" getServerVersion fail1");

						if (con.getResponseCode() / 100 == 5)// 5開頭的是http error
							throw new Exception(" getServerVersion fail2");

						inputStream = con.getInputStream();

						reader = new InputStreamReader(inputStream, "utf-8");

						int i = 0;
						String jsonstr = "";
						// Reads the body one char at a time into a string.
						while ((i = reader.read()) != -1) {
							jsonstr += (char) i;
						}

						JSONObject jsonroot = new JSONObject(jsonstr);

						String resultStr = "";
						int code = jsonroot.getInt("code");
						// Only code 1000 builds a result. The datas object becomes key:value pairs
						// joined by commas, e.g. {"s1":"r1","s2":"r2"} gives "s1:r1,s2:r2", in the
						// order keys() returns them. The first loop only counts the keys, so that
						// no comma follows the last pair.
						if (code == 1000) {
							JSONObject roleIds = jsonroot.getJSONObject("datas");
							Iterator it = roleIds.keys();
							int total_count = 0;
							while (it.hasNext()) {
								total_count++;
								String key = (String) it.next();
							}
							it = roleIds.keys();
							int cur_count = 0;
							while (it.hasNext()) {
								cur_count++;
								String key = (String) it.next();
								String value = roleIds.getString(key);
								resultStr += key;
								resultStr += ":";
								resultStr += value;
								if (cur_count < total_count) {
									resultStr += ",";
								}
							}

							// If the game isn't initialised yet, the result is dropped and not
							// retried.
							if(IsGameInitOk && getApp().mGLView != null)
							{
							   final String fiResultStr=resultStr;
								getApp().mGLView.queueEvent(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GlobalSystemInfo.OnDownloadMyServerInfosResult", fiResultStr);
									}
								});
							}
						}

						Log.i("DownloadMyServerInfos", " DownloadMyServerInfos code" + code);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The connection, reader and stream are closed on every path, including
						// failures.
						if (con != null)
							con.disconnect();
						SystemUIUtil.closeQuietly(reader);
						SystemUIUtil.closeQuietly(inputStream);
					}
				}
			}).start();
		}

		public static void OnPlatformBuyComplet(final String order_str)
		{
			Log.i("GameApp", " OnPlatformBuyComplet =="+order_str);

			// The order string reaches Lua only after NotifyInitOK and once the GL view exists;
			// otherwise it is dropped.
			if(IsGameInitOk && getApp().mGLView != null) {
				getApp().mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GlobalSystemInfo.OnPlatformBuyComplet", order_str);
					}
				});
			}
		}

		/**
		 * Static, and holds the activity only weakly, so a queued message doesn't keep it alive;
		 * handleMessage works through getApp() and the static views.
		 */
		private static class GameAppHandler extends Handler {
	        private WeakReference<GameApp> mActivity;

	        public GameAppHandler(GameApp activity) {
	            mActivity = new WeakReference<GameApp>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
				// Removes the overlay and nulls the static views, so a later initializeGame in the
				// same process would build a fresh overlay.
				if(msg.what == HIDE_LAUNCH_VIEW) {
					m_launchLayout.setVisibility(View.GONE);
					m_launchLayout.removeAllViews();

					m_launchView = null;
					m_launchView_loading = null;
					m_launchLayout = null;
				}
				else  if (msg.what == SDK_LOGIN_FAIL)
				{
					// 登录失败时不做处理
				}
				else if(msg.what == SDK_INIT_FAIL){
					//弹出提示，点击退出按钮关闭游戏
					SystemUIUtil.showDialog(
							"初始化失败",
							"初始化失败, 请检查网络后重试",
							"确定",
							listenerExitGame,
							"", listenerExitGame, false);
				}else if(msg.what ==SDK_NET_FAIL){
					 // SDK_INIT_FAIL's dialog, which can't be cancelled, puts listenerExitGame on
					 // both buttons. SDK_NET_FAIL offers exit through listenerYES or retry through
					 // listenerNO.
					 SystemUIUtil.showDialog("网络异常", "网络异常,请检查网络后重试", "退出", listenerYES,"重试", listenerNO,true);
				}else if(msg.what ==SHOW_EXIT_SCREEN){

					// Exit confirmation: yes stops the background music, calls
					// onKickUMProcess-style cleanup through FlurryAppManager.onKillUMProcess,
					// releases JniProxy and ends the process; no only closes the dialog.
					String exittip_str=getApp().getString(getApp().getUpdateResourceId("exittip", "string"));
					String exityes_str=getApp().getString(getApp().getUpdateResourceId("exityes", "string"));
					String exitno_str=getApp().getString(getApp().getUpdateResourceId("exitno", "string"));
					final LedoDialog ledoDialog = new LedoDialog(Cocos2dxActivity.getContext());
					ledoDialog.setMessage(exittip_str);
					ledoDialog.setYesOnclickListener(exityes_str,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									ledoDialog.dismiss();
									Cocos2dxHelper.stopBackgroundMusic();
									FlurryAppManager.onKillUMProcess(getApp());
									JniProxy.release();
									getApp().finish();
									System.exit(0);
								}
							});


					ledoDialog.setNoOnclickListener(exitno_str,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									ledoDialog.dismiss();
								}
							});
					ledoDialog.setCancelable(false);
					ledoDialog.show();
				} else if(msg.what == EXIT_Game) {
					// Runs the same exit steps as the confirmed dialog, without asking.
					Cocos2dxHelper.stopBackgroundMusic();
					FlurryAppManager.onKillUMProcess(getApp());
					JniProxy.release();
					getApp().finish();
					System.exit(0);
				}
	        }
	    }

		/**
		 * listenerExitGame and listenerYES run the same exit steps, but unlike the handler's exit
		 * paths they don't stop the background music.
		 */
		public static DialogInterface.OnClickListener listenerExitGame =  new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface arg0, int arg1) {
					 //退出游戏...
					 FlurryAppManager.onKillUMProcess(getApp());
					 JniProxy.release();
					 getApp().finish();
					 System.exit(0);
				 }
			 };
			 
		public static DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface arg0, int arg1) {
	            	 //退出游戏...
					 FlurryAppManager.onKillUMProcess(getApp());
					 JniProxy.release();
					 getApp().finish();
					 System.exit(0);
	             }
	         };
	                  
	    /**
	     * Retry runs CheckAndShowNetworkDialog again.
	     */
	    public static DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface arg0, int arg1) {
	            	 getApp().CheckAndShowNetworkDialog();
	             }
	         };

		/**
		 * Declining ends the process without saving anything, so the agreement is shown again on
		 * the next launch.
		 */
		class userAgreeCancle implements View.OnClickListener
		{

			@Override
			public void onClick(View arg0) {
				Log.i("oncreate","-----userAgreeCancle");
				GameApp.getApp().finish();
				System.exit(0);
			}
			
		}

		class userAgreeOK implements View.OnClickListener
		{

			@Override
			public void onClick(View arg0) {
				Log.i("oncreate","-----userAgreeOK");
				
				// Saving useragreed=yes makes onCreate skip the dialog on later launches; the
				// dialog is closed through DialogInvokeNew's static reference before startup
				// resumes.
				Properties prop = new Properties();
				prop.put("useragreed", "yes");
				com.tortatix.mini.updateengine.Utils.saveConfig(UpdateEngineActivity.getFileOutDir() + "/useragree", prop);
				
				DialogInvokeNew.mNoticedialog.dismiss();
				onCreateFinished();
			}
			
		}

	private void monitorBatteryState() {
		// The null check makes registration happen once. ACTION_BATTERY_CHANGED is a sticky
		// broadcast, so the receiver fires with the current state at registration, but that
		// reading is ignored until IsGameInitOk is true.
		if(batteryLevelFilter == null) {
			batteryLevelRcvr = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (IsGameInitOk && getApp().mGLView != null) {
						int rawlevel = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

						int level = -1;
						if (rawlevel >= 0 && scale > 0) {
							// The percentage uses integer division, e.g. level 37 of scale 50
							// gives 74; a missing level or a non-positive scale leaves -1.
							level = (rawlevel * 100) / scale;
						}

						if (level != m_cur_battery_level) {
							m_cur_battery_temp_level = level;
							// The string is stored in a field, and the runnable reads it later on
							// the GL thread, so a newer broadcast that arrives first decides what
							// is sent.
							m_battery_level_str = String.format("level=%d", m_cur_battery_temp_level);
							getApp().mGLView.queueEvent(new Runnable() {
								@Override
								public void run() {
									int res =Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GlobalSystemInfo.SetAndroidBatteryLevel", m_battery_level_str);

									if (res!=-1){
										m_cur_battery_level = m_cur_battery_temp_level;
									}
								}
							});
						}
						if (status != m_cur_battery_status) {
							m_cur_battery_temp_status = status;
							m_battery_status_str = String.format("status=%d", m_cur_battery_temp_status);
							getApp().mGLView.queueEvent(new Runnable() {
								@Override
								public void run() {
									int res =Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GlobalSystemInfo.SetAndroidBatteryStatus", m_battery_status_str);

									if (res!=-1){
										m_cur_battery_status = m_cur_battery_temp_status;
									}
								}
							});
						}
					}
				}
			};
			batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryLevelRcvr, batteryLevelFilter);
		}
	}
    /**
     * Non-null once monitorBatteryState has registered the receiver.
     */
    private BroadcastReceiver batteryLevelRcvr = null;
    private IntentFilter batteryLevelFilter = null;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hide the navigation bar again whenever the window regains focus.
		super.onWindowFocusChanged(hasFocus);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			hideNavigationBar();
	}

	public void hideNavigationBar()
	{
		// 19 is KITKAT, the first level with immersive sticky mode. The flags are OR-ed onto the
		// current ones, so flags set elsewhere stay set.
		if(Build.VERSION.SDK_INT >= 19)
		{
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
					decorView.getSystemUiVisibility()
							// Set the content to appear under the navigation bar so that the
							// layout doesn't re-layout when the nav bar is hidden or shown.
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							// Keep the bar hidden; a swipe shows it only temporarily.
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is read, since addPermission asks for one permission at a time; an
		// empty result array does nothing. A phone-state grant starts InitBugly and IniMTJ. The
		// storage result calls JniProxy.doLogin whether granted or denied. An audio grant notifies
		// ZenviRoManager.
		switch (requestCode) {

			case REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS:
				if (grantResults.length > 0) {

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS  Accept");
						FlurryAppManager.InitBugly();
						FlurryAppManager.IniMTJ();

					}else {
						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS  Denied");
					}

				}
				break;
			case REQUEST_CODE_ASK_MOUNT_PERMISSIONS:
				if (grantResults.length > 0) {

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_MOUNT_PERMISSIONS  Accept");
						JniProxy.doLogin();

					}else
					{
						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_MOUNT_PERMISSIONS  Denied");
						JniProxy.doLogin();
					}
				}
				break;
			case REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS:
				if (grantResults.length > 0) {

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS  Accept");
						ZenviRoManager.OnPermissionZenviRoAdded();

					}else
					{
						Log.d(TAG, "--------onRequestPermissionsResult  REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS  Denied");
					}

				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	public void addPermission(String permission, int requestCode)
	{
		FlurryAppManager.log("GA_addPermission");

		// Below API 23 there are no runtime requests, so nothing is asked. Both rationale branches
		// request the same way, and an already granted permission isn't requested, so no result
		// callback follows.
		if (Build.VERSION.SDK_INT >= 23) {
			FlurryAppManager.log("GA_addPermission2");
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				FlurryAppManager.log("GA_addPermission3");
				if (shouldShowRequestPermissionRationale(permission)) {
					FlurryAppManager.log("GA_addPermission4");
					requestPermissions(new String[]{permission}, requestCode);
					FlurryAppManager.log("GA_addPermission6");
				} else {
					FlurryAppManager.log("GA_addPermission7");
					FlurryAppManager.log("GA_addPermission8");
					requestPermissions(new String[]{permission}, requestCode);
				}
			} else {
				FlurryAppManager.log("GA_addPermission9");
			}
		}
	}

	private void doPostinitializeGame() {
		Log.d(TAG, "--------doPostinitializeGame 222");
		JniProxy.postinitializeGame();
	}

	public void doLogin() {
		Log.d(TAG, "--------doLogin 111");
		// The five listed platforms skip the storage check. The others, lacking
		// WRITE_EXTERNAL_STORAGE, request it and return, and the login then runs from
		// onRequestPermissionsResult.
		if(platformID.equals("hawi")||platformID.equals("oppo")||platformID.equals("bddk")||platformID.equals("ximi")||platformID.equals("x7an"))
		{
			// 这些平台不需要申请存储权限
		}else {
			if (!Utils.selfPermissionGranted(permission.WRITE_EXTERNAL_STORAGE)) {
				Log.d(TAG, "--------doLogin WRITE_EXTERNAL_STORAGE permission");
				addPermission(permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_ASK_MOUNT_PERMISSIONS);
				return;
			}
		}

		Log.d(TAG, "--------doLogin 222");
		JniProxy.doLogin();
	}

	public void doZenviRoInit() {
		Log.d(TAG, "--------doZenviRoInit 111");
		// hawi asks only for audio. Other platforms ask for phone state first and return; audio is
		// asked on a later call once phone state is granted. Grants go through
		// ZenviRoManager.OnPermissionZenviRoAdded rather than back into this method.
		if(platformID.equals("hawi"))
		{
			if (!Utils.selfPermissionGranted(permission.RECORD_AUDIO)) {
				Log.d(TAG, "--------doZenviRoInit RECORD_AUDIO permission");
				addPermission(permission.RECORD_AUDIO, REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS);
			}
		}else{
			if (!Utils.selfPermissionGranted(permission.READ_PHONE_STATE)) {
				Log.d(TAG, "--------doZenviRoInit READ_PHONE_STATE permission");
				addPermission(permission.READ_PHONE_STATE, REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS);
				return;
			}

			if (!Utils.selfPermissionGranted(permission.RECORD_AUDIO)) {
				Log.d(TAG, "--------doZenviRoInit RECORD_AUDIO permission");
				addPermission(permission.RECORD_AUDIO, REQUEST_CODE_ASK_ZENVIRO_PERMISSIONS);
				return;
			}
		}

		Log.d(TAG, "--------doZenviRoInit 222");
	}

	public static boolean checkHaveAUDIOPermission()
	{
		return Utils.CheckPermission(permission.RECORD_AUDIO);
	}

	public void doPhoneStateInit() {
		Log.d(TAG, "--------doPhoneStateInit 111");

		//第一次讯问过了，这次就不在提问...
		boolean freeStatePermission=true;
		// A permission file holding permission=yes means the prompt was already accepted once, so
		// it isn't shown again. A load error leaves the prompt enabled.
		try
		{
			Properties bundlepro = com.tortatix.mini.updateengine.Utils.loadConfig(UpdateEngineActivity.getFileOutDir() + "/permission");
			if(bundlepro != null)
			{
				String agree=(String)bundlepro.get("permission");
				if(agree != null)
				{
					freeStatePermission = !agree.equals("yes");
				}
			}
		}catch(Exception exc){
			Log.i("oncreate","-----/installs is empty");
		}

		// Accepting records that answer and requests READ_PHONE_STATE, whose grant then starts
		// InitBugly and IniMTJ. Cancelling starts them at once but records nothing, so the prompt
		// returns next time. An already granted or already answered permission starts them
		// directly.
		if (!Utils.selfPermissionGranted(permission.READ_PHONE_STATE) && freeStatePermission) {
			Log.d(TAG, "--------doPhoneStateInit READ_PHONE_STATE permission");

			 new AlertDialog.Builder(this)
					 .setMessage("需要获取手机设备信息，用于收集和统计App异常情况")
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Properties prop = new Properties();
							 prop.put("permission", "yes");
							 com.tortatix.mini.updateengine.Utils.saveConfig(UpdateEngineActivity.getFileOutDir() + "/permission", prop);
							 dialog.dismiss();
							 GameApp.this.addPermission(permission.READ_PHONE_STATE, REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS);
						 }
					 })
					 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 FlurryAppManager.InitBugly();
							 FlurryAppManager.IniMTJ();
							 dialog.dismiss();
						 }
					 }).create().show();
		}else {
			FlurryAppManager.InitBugly();
			FlurryAppManager.IniMTJ();
		}

		Log.d(TAG, "--------doPhoneStateInit 222");
	}
}
