/*
 * Central SDK agent: each constructor registers its instance in a static slot, and the agent holds
 * the user, payment and share plugins plus app and channel settings. Subclasses supply the SDK
 * type, the version and the start, stop, resume and pause handlers. A caller builds the agent with
 * its plugins, then calls initSDK, which copies app values and an optional key-value map into the
 * public string fields and replaces null or empty map entries with defaults. setLanguage,
 * setDebugMode and setActionListener may follow. setDebugMode and release reach only the plugins
 * that are non-null, and the remaining lifecycle hooks are empty defaults for subclasses to
 * override.
 */
package fendebex.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.listener.SDKActionListener;

public abstract class FendeBexAgent {
	
    /**
     * Holds the most recently constructed agent. Both constructors overwrite it, so building a
     * second agent replaces the first as what getAgent returns. It is null until an agent is
     * built.
     */
    protected static FendeBexAgent						_agent = null;
    /**
     * Keys that initSDK looks up in its appInfo map; each one fills a matching public _str field
     * below, e.g. channelID fills _strChannelID and payID fills _strPayID.
     */
    public static final String 						_agentkey_channelID = "channelID";
    public static final String 						_agentkey_channelIDName = "channelIDName";
    public static final String 						_agentkey_merchantID = "merchantID";
    public static final String 						_agentkey_serverSeqNum = "serverSeqNum";
    public static final String 						_agentkey_sdkURL = "sdkURL";
    public static final String 						_agentkey_cpID = "cpID";
    public static final String 						_agentkey_gameID = "gameID";
    public static final String 						_agentkey_pushKey = "pushKey";
    public static final String 						_agentkey_qqAppId = "qqAppId";
    public static final String 						_agentkey_qqAppKey = "qqAppKey";
    public static final String 						_agentkey_wxAppId = "wxAppId";
    public static final String 						_agentkey_wxAppKey = "wxAppKey";
    public static final String 						_agentkey_msdkAppKey = "msdkAppKey";
    public static final String                      _agentkey_payID = "payID";
    public static final String                      _agentkey_payKey = "payKey";
    public static final String                      _agentkey_floatWndID = "floatWndID";
    public static final String                      _agentkey_floatWndSecret = "floatWndSecret";
    public static final String                      _agentkey_payRsaPublic = "payRsaPublic";
    public static final String                      _agentkey_payRsaPrivate = "payRsaPrivate";
    
    
    public static final String 						_agentkey_permission = "permission";
    /**
     * The three plugins are set only by the three-argument constructor. With the no-argument one
     * they stay null unless a subclass assigns them, and initSDK then fails with a
     * NullPointerException.
     */
    protected FendeBexUser 							_pUser = null;									// 用户 管理模块
    protected OnlySDKIAP 							_pIAP = null;									// 支付 管理模块
    protected FendeBexShare							_pShare = null;									// 分享 管理模块
    protected boolean  								_isDebugMode = false;							// 调试模式
    protected String  								_channelName = "not known channel";				// 约定channel name
    protected SDKActionListener  					_lisenerSDKAct = null;							// Act 回调监听器
    
    
    /**
     * These placeholder values of "1" hold until initSDK overwrites them with its arguments, which
     * it stores with no null check.
     */
    public String 									_strAppName = "1";								// 游戏名
    public String 									_strAppID = "1";								// APP ID
    public String 									_strAppKey = "1";								// APP KEY
    public String 									_strAppSecret = "1";							// APP SECRET
	public String _strPrivateKey = "1"; // private KEY
	public String _strPayID = "1";  //支付的APPID
	public String _strPayKey = "1"; //支付的key
	public String _strFloatWndID = "1"; //浮窗APPID
	public String _strFloatWndSecret = "1"; //浮窗secret
	public String _strPayRsaPublic = "1"; //支付rsa Public
	public String _strPayRsaPrivate = "1"; // 支付rsa Private
    public Activity 								_activity = null;								// activity 对象
    protected boolean 								_isLandScape = true;							// 游戏是否为 横屏
    protected boolean 								_isBgTransparent = false;						// 透明背景
    /**
     * When the map leaves one of these null or empty, initSDK resets it to the starting value
     * shown here. The exception is _strSDKURL, which is reset only on null and may stay empty.
     */
    public String 									_strChannelID = "1";
    public String 									_strChannelIDName = "default";
    public String 									_strMerchantID = "1";
    public String 									_strServerSeqNum = "1";
    public String 									_strSDKURL = "";
    public String 									_strCPID = "1";
    public String 									_strGameID = "1";
    public String 									_strPushKey = "1";
    public String 									_strqqAppId = "1";
    public String 									_strqqAppKey = "1";
    public String 									_strwxAppId = "1";
    public String 									_strwxAppKey = "1";
    public String 									_strmsdkAppkey = "1";
    /**
     * Only setLanguage changes this, and it always leaves it equal to one of the _c_lang_
     * constants below; initSDK does not touch it.
     */
    public String									_strCurLanguage = "Chinese_Simple";             // 语言
    
	/**
	 * The map key that setLanguage reads, followed by the accepted language names; setLanguage
	 * matches them exactly and case-sensitively.
	 */
	public static final String _agentkey_Language = "language";
	public final static String _c_lang_English = "English";
	public final static String _c_lang_German = "German";
	public final static String _c_lang_Portuguese = "Portuguese";
	public final static String _c_lang_French = "French";
	public final static String _c_lang_Spanish = "Spanish";
	public final static String _c_lang_Italian = "Italian";
	public final static String _c_lang_Russian = "Russian";
	public final static String _c_lang_Turkish = "Turkish";
	public final static String _c_lang_Thai = "Thai";
	public final static String _c_lang_Chinese_Simple = "Chinese_Simple";          // 简体中文
	public final static String _c_lang_Chinese_Tradition = "Chinese_Tradition";    // 繁体中文
	public final static String _c_lang_Japanese = "Japanese";
	public final static String _c_lang_Korean = "Korean";
	
	
	/**
	 * Registers this instance as the shared agent but leaves every plugin null.
	 */
	public FendeBexAgent()
	{
		_agent = this;
	}
	/**
	 * Stores the given plugins, which may be null; release and setDebugMode tolerate null, but
	 * initSDK does not.
	 */
	public FendeBexAgent(FendeBexUser user,OnlySDKIAP iap,FendeBexShare share)
	{
		_pUser = user;
		_pIAP = iap;
		_pShare = share;
		_agent = this;
	}
	
	/**
	 * 状态处置：释放
	 */
	public void release() {
		// Asks each non-null plugin to free its data; the agent itself stays registered in _agent
		// and keeps its settings.
		if(_pUser!=null) {
			_pUser.releaseData();
		}
		if(_pIAP!=null) {
			_pIAP.releaseData();
		}
		if(_pShare!=null) {
			_pShare.releaseData();
		}
	}
	
	/**
	 * Agent get：获取 SDKAgent 引用
	 */
	public final static FendeBexAgent getAgent()
	{
		// Returns null if no agent has been constructed yet.
		return _agent;
	}
	
	/**
	 * 初始化 SDK；
	 * @param strAppName：游戏名称
	 * @param strAppID： appid
	 * @param strAppKey： appkey
	 * @param strAppSecret：appsecret
	 * @param strPrivateKey：private key
	 * @param activity：activity
	 * @param isLandScape：游戏是否为横屏
	 * @param isBackgroundTransparent：背景是否透明
	 * @param appInfo：附加的其他参数
	 */
	public void initSDK(String strAppName, String strAppID, String strAppKey, String strAppSecret,String strPrivateKey, Activity activity, boolean isLandScape, boolean isBackgroundTransparent, HashMap<String, String> appInfo) {
		// The direct arguments are stored unchanged, so a null app name or key stays null here;
		// only the map-derived fields below get defaults.
		_strAppName = strAppName;
		_strAppID = strAppID;
		_strAppKey = strAppKey;
		_strAppSecret = strAppSecret;
		_strPrivateKey = strPrivateKey;
		_activity = activity;
		_isLandScape = isLandScape;
		_isBgTransparent = isBackgroundTransparent;
		// Passes the display settings to all three plugins before the map is read. A null plugin
		// throws a NullPointerException here, so the map values are never read.
		_pUser.setDefaultData(activity, isLandScape, isBackgroundTransparent);
		_pIAP.setDefaultData(activity, isLandScape, isBackgroundTransparent);
		_pShare.setDefaultData(activity, isLandScape, isBackgroundTransparent);
		// Every key is read even when it is absent, so a non-null map that lacks a key overwrites
		// that field with null, and the checks below turn it back into a default. With a null map
		// the fields keep their current values.
		if (appInfo != null) {
			_strChannelID = appInfo.get(_agentkey_channelID);
			_strChannelIDName = appInfo.get(_agentkey_channelIDName);
			_strMerchantID = appInfo.get(_agentkey_merchantID);
			_strServerSeqNum = appInfo.get(_agentkey_serverSeqNum);
			_strSDKURL = appInfo.get(_agentkey_sdkURL);
			_strPayID   = appInfo.get(_agentkey_payID);
			_strPayKey  = appInfo.get(_agentkey_payKey);
			_strFloatWndID = appInfo.get(_agentkey_floatWndID);
			_strFloatWndSecret = appInfo.get(_agentkey_floatWndSecret);
			_strPayRsaPublic = appInfo.get(_agentkey_payRsaPublic);
			_strPayRsaPrivate = appInfo.get(_agentkey_payRsaPrivate);
			_strCPID = appInfo.get(_agentkey_cpID);
			_strGameID = appInfo.get(_agentkey_gameID);
			_strPushKey = appInfo.get(_agentkey_pushKey);
			_strqqAppId = appInfo.get(_agentkey_qqAppId);
			_strqqAppKey = appInfo.get(_agentkey_qqAppKey);
			_strwxAppId = appInfo.get(_agentkey_wxAppId);
			_strwxAppKey = appInfo.get(_agentkey_wxAppKey);
			_strmsdkAppkey = appInfo.get(_agentkey_msdkAppKey);
		}
		// Replaces null or empty values with defaults. Example: a map lacking payID sets _strPayID
		// to null, and this chain then sets it to "1"; a channelIDName of "" becomes "default".
		if(_strChannelID==null || _strChannelID.equals("")) {
			_strChannelID = "1";
		}
		if(_strChannelIDName==null || _strChannelIDName.equals("")) {
			_strChannelIDName = "default";
		}
		if(_strMerchantID==null || _strMerchantID.equals("")) {
			_strMerchantID = "1";
		}
		if(_strServerSeqNum==null || _strServerSeqNum.equals("")) {
			_strServerSeqNum = "1";
		}
		// Unlike the other fields, an empty SDK URL is kept; only null is replaced, with the empty
		// string.
		if(_strSDKURL==null) {
			_strSDKURL = "";
		}
		if(_strPayID==null || _strPayID.equals("")) {
			_strPayID = "1";
		}
		if(_strPayKey==null || _strPayKey.equals("")) {
			_strPayKey = "1";
		}
		if(_strFloatWndID==null || _strFloatWndID.equals("")) {
			_strFloatWndID = "1";
		}
		if(_strFloatWndSecret==null || _strFloatWndSecret.equals("")) {
			_strFloatWndSecret = "1";
		}
		if(_strPayRsaPublic==null || _strPayRsaPublic.equals("")) {
			_strPayRsaPublic = "1";
		}
		if(_strPayRsaPrivate==null || _strPayRsaPrivate.equals("")) {
			_strPayRsaPrivate = "1";
		}
		if(_strCPID==null || _strCPID.equals("")) {
			_strCPID = "1";
		}
		if(_strGameID==null || _strGameID.equals("")) {
			_strGameID = "1";
		}
		if(_strPushKey==null || _strPushKey.equals("")) {
			_strPushKey = "1";
		}
		if(_strqqAppId==null || _strqqAppId.equals("")) {
			_strqqAppId = "1";
		}
		if(_strqqAppKey==null || _strqqAppKey.equals("")) {
			_strqqAppKey = "1";
		}
		if(_strwxAppId==null || _strwxAppId.equals("")) {
			_strwxAppId = "1";
		}
		if(_strwxAppKey==null || _strwxAppKey.equals("")) {
			_strwxAppKey = "1";
		}
		if(_strmsdkAppkey==null || _strmsdkAppkey.equals("")) {
			_strmsdkAppkey = "1";
		}
	}
	
	/**
	 * 设置语言，未知语言时使用简体中文
	 * @param languageType：包含 language 键的参数
	 */
	public void setLanguage(HashMap<String, String> languageType){
		// A null map keeps the current language but still validates it below; a map without the
		// language key yields null here.
		if (languageType != null) {
			_strCurLanguage = languageType.get(_agentkey_Language);
		}
		
		// A null or empty value falls back to simplified Chinese.
		if(_strCurLanguage==null||_strCurLanguage.equals("")){
			_strCurLanguage = FendeBexAgent._c_lang_Chinese_Simple;
		}
		// Any name outside the thirteen listed constants also falls back. Example: "english" fails
		// every exact equals check because the constant is "English", so the result is
		// Chinese_Simple.
		if(!_strCurLanguage.equals(FendeBexAgent._c_lang_English)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_German)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Portuguese)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_French)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Spanish)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Italian)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Russian)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Turkish)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Thai)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Chinese_Simple)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Chinese_Tradition)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Japanese)
				&&!_strCurLanguage.equals(FendeBexAgent._c_lang_Korean)
				){
			_strCurLanguage = FendeBexAgent._c_lang_Chinese_Simple;
		}
	}
	
	/**
	 *  返回 channel name
	 */
	public final String getChannelName() {
		return _channelName;
	}
	
	/**
	 * 设置 log 模式
	 * @param isDebug：log模式
	 */
    public void setDebugMode(boolean isDebug) {
    	// Stores the flag and pushes it to each non-null plugin, so the plugins share the agent's
    	// mode.
    	_isDebugMode = isDebug;
    	// 子插件 刷新log模式
    	if(_pUser!=null) {
    		_pUser.setDebugMode(isDebug);
    	}
    	if(_pIAP!=null) {
    		_pIAP.setDebugMode(isDebug);
    	}
    	if(_pShare!=null) {
    		_pShare.setDebugMode(isDebug);
    	}
	}
    
	/**
	 * Agent
	 * - Set / Get：SDK action调用结果 监听器设置；
	 */
    public final void setActionListener(SDKActionListener sdkLisener)
    {
    	// Stores the listener for SDK action results, and null clears it; the getter returns
    	// whatever was last set.
    	_lisenerSDKAct = sdkLisener;
    }
    public final SDKActionListener getActionListener()
    {
    	return _lisenerSDKAct;
    }
	
	/**
	 * Agent
	 * - 获取 子插件
	 */
	// 获取 user 模块
	public final FendeBexUser getUserPlugin() {
		return _pUser;
	}
	// 获取 pay 模块
	public final OnlySDKIAP getIAPPlugin(){
		return _pIAP;
	}
	// 获取 ShareSDK 模块
	public final FendeBexShare getSharePlugin() {
		return _pShare;
	}

	/**
	 * 返回 channel ID，默认为 0
	 */
    public int getChannelIDByQuick() {
		// The default returns 0, and subclasses may override it.
		return 0;
	}
    
    /**
     * 获取 SDK 类型
     */
	public abstract int getSDKType();

    /**
     * 获取 SDK version
     */
	public abstract String getSDKVersion();
	
	/**
	 * 接口 : 生命周期 - onCreate。
	 */
	public void onCreateHandle(Bundle savedInstanceState) {
	}

	/**
	 * An empty default, like the other non-abstract lifecycle hooks; only the start, stop, resume
	 * and pause handlers are abstract and must be implemented.
	 */
	public void onNewIntentHandle(Intent intent) {
	}

	/**
	 * 接口 : 生命周期 - onRestart。
	 */
	public void onRestart() {
	}

	/**
	 * 接口 : 生命周期 - onStart。
	 */
	public abstract void onStartHandle(HashMap<String,String> extraInfo);


	/**
	 * 接口 : 生命周期 - onStop before super。
	 */
	public void onStopBeforeSuperHandle(HashMap<String, String> extraInfo) {
	}

	/**
	 * 接口 : 生命周期 - onStop。
	 */
	public abstract void onStopHandle(HashMap<String, String> extraInfo);
	
	/**
	 * 接口 : 生命周期 - onResume。
	 */
	public abstract void onResumeHandle(HashMap<String,String> extraInfo);

	/**
	 * 接口 : 生命周期 - onPause。
	 */
	public abstract void onPauseHandle(HashMap<String,String> extraInfo);

	/**
	 * 接口 : 生命周期 - onDestroy。
	 */
	public void onDestroyHandle(HashMap<String, String> extraInfo){
	}

	/**
	 * 接口 : 生命周期 - onBackPressed。
	 */
	public void onBackPressedHandle(HashMap<String, String> extraInfo) {
	}

	/**
	 * 接口 : 生命周期 - onConfigurationChanged。
	 */
	public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extraInfo) {
	}

	/**
	 * 接口 : 生命周期 - onSaveInstanceState。
	 */
	public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extraInfo) {
		
	}

	/**
	 * 接口 : 生命周期 - onActivityResult。
	 */
	public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> extraInfo) {
		
	}

	/**
	 * 接口 : 生命周期 - onWindowFocusChanged。
	 */
	public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> extraInfo) {
	}

	/**
	 * 接口 : 生命周期 - onRequestPermissionsResult。
	 */
	public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> extraInfo) {
	}
	
    // 初始化 游戏或者SDK的信息
    public void initializeGameForSDK() {
	}
	
    /**
     * 返回是否第一次玩，默认为 false
     */
    public boolean isFirstPlay(HashMap<String, String> extraInfo) {
    	// The default reports that this is not a first play and ignores extraInfo.
    	return false;
	}

    
	/**
	 * 判断 Agent 是否 支持扩展功能
	 * @param nfunc：扩展功能枚举；
	 */
	public boolean isSupportFunction(AgentFuncType nfunc) {
		// The default reports no extended function as supported, whatever value is passed, and
		// subclasses override it to opt in.
		return false;
	}
    
}
