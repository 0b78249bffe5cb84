/*
 * Adapts the channel's third-party SDK (IGPApi) to the FendeBexAgent lifecycle. initSDK first runs
 * the base setup, then obtains an API handle through GPApiFactory's callback. Inside that callback
 * it stores the handle in the static mIGPApi, registers a logout observer and starts SDK init.
 * mInitObsv turns the SDK's init code into an init success or failure on the SDK action listener.
 * PluginIAP reads mIGPApi to send payments, so that callback must have run before any purchase.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.enumtype.EnumSDKType;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.OnlySDKIAP;
import fendebex.framework.protocol.FendeBexShare;
import fendebex.framework.protocol.FendeBexUser;

public final class PluginAgent extends FendeBexAgent {
    /**
     * The user plugin is kept so that a logout raised by the SDK can be reported to its action
     * listener.
     */
    public PluginAgent(FendeBexUser user, OnlySDKIAP iap, FendeBexShare share) {
		super(user, iap, share);
		
		mFendeBexUser = user;
        _channelName = "xxgp";
        _agent = this;
	}
   
    // 游网sdk
	public static IGPApi mIGPApi;
	private FendeBexUser mFendeBexUser = null;
	private String TAG = PluginAgent.class.getSimpleName();
	
	 @Override
	    public String getSDKVersion() {
		// Reads the version through GPApiFactory.getGPApi() rather than through the stored mIGPApi
		// handle.
		return GPApiFactory.getGPApi().getVersion();
	}
	
	@Override
    public int getSDKType() {
        // The value depends on where kSDKType_guopan sits in EnumSDKType, so inserting a constant
        // before it changes the number returned.
        return EnumSDKType.kSDKType_guopan.ordinal(); //Note: get the EnumSDKType element in order
    }

	@Override
    public void release() {
        super.release();
	}
	
	// init result codes: 0 success, 1 network error, 2 config error, 3 game needs update
	private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
		@Override
		public void onInitFinish(GPSDKInitResult initResult) {
			System.out.println("GPSDKInitResult mInitErrCode: " + initResult.mInitErrCode);
			// Only code 0 reports success, and codes 1, 2 and 3 all report kSDKActionInitFail. Any
			// other code matches no case, so the listener is not called at all.
			switch (initResult.mInitErrCode) {
				case 0:
					System.out.println("初始化回调:初始化成功");
					if (_lisenerSDKAct != null) {
						_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitSuccess, "", null);
					}
					break;
				case 3:
					System.out.println("初始化回调:游戏需要更新");
					if (_lisenerSDKAct != null) {
						_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitFail, "", null);
					}
					break;
				case 1:
					System.out.println("初始化回调:初始化网络错误");
					if (_lisenerSDKAct != null) {
						_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitFail, "", null);
					}
					break;
				case 2:
					System.out.println("初始化回调:初始化配置错误");
					if (_lisenerSDKAct != null) {
						_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitFail, "", null);
					}
					break;

			}
		}
	};
	
	@Override
	public void  initSDK(String appName, String final_appid, String final_appkey, String appSecret, String privateKey, Activity activity, boolean isLandScape, boolean isBackgroundTransparent, HashMap<String, String> extraInfo) {
	    // super.initSDK runs first. The callback below uses _activity rather than the activity
	    // parameter.
	    super.initSDK(appName, final_appid, final_appkey, appSecret, privateKey, activity, isLandScape, isBackgroundTransparent, extraInfo);
	    
	    GPApiFactory.getGPApiForMarshmellow(activity, new Callback() {
			@Override
			public void onCallBack(IGPApi igpApi) {
				// Every use of the handle happens inside this callback, after the handle is
				// stored. Code that reads the static field earlier finds it null.
				mIGPApi = igpApi;
				// SDK logging is turned off whatever debug mode is set.
				mIGPApi.setLogOpen(false);
				mIGPApi.onCreate(_activity);

				// The observer is registered before initSdk, so a logout event that follows init
				// already has a receiver.
				mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
					@Override
					public void onSdkLogout() {
						System.out.println("sdk登出回调:登录成功");

						// The logout is only forwarded as kLogoutSuccess. The user plugin's login
						// flag is not changed here.
						if (mFendeBexUser != null && mFendeBexUser.getActionListener() != null) {
							mFendeBexUser.getActionListener().onUserActionResult(UserActionResultCode.kLogoutSuccess, "", null);
						}
					}
					// A switch-account event from the SDK is accepted and ignored.
					@Override
					public void onSdkSwitchAccount() {

					}
				});

				// The init result arrives in mInitObsv.
				mIGPApi.initSdk(_activity, final_appid, final_appkey, mInitObsv);
				System.out.println("appID : " + final_appid);
			}
		});
	}
	
    @Override
	public void setLanguage(HashMap<String, String> languageType) { 
        super.setLanguage(languageType);
	}

    /**
     * @param debugMode open/close debug mode. 
     */
    @Override 
    public void setDebugMode(boolean debugMode) {
        super.setDebugMode(debugMode);
    }
    
    @Override
	public boolean isSupportFunction(AgentFuncType funcType){
    	// Reports every AgentFuncType as unsupported.
    	return false;
    }
    
    // ------------------------------ thirdparty sdk common life cycle function -------------------------
	@Override
	public void onStartHandle(HashMap<String, String> extraInfo) {
	}
    
    /**
     * This hook and the other lifecycle hooks here do nothing, so the only lifecycle call the SDK
     * receives is the onCreate made in the init callback.
     */
    @Override
    public void onRestart() {
    }

	@Override
	public void onResumeHandle(HashMap<String, String> extraInfo) {
	}
    
	@Override
	public void onPauseHandle(HashMap<String, String> extraInfo) {
	}
    
	@Override
	public void onStopHandle(HashMap<String, String> extraInfo) {
	}
    
	@Override
	public void onStopBeforeSuperHandle(HashMap<String, String> extraInfo) {
	}
    

	@Override
	public void onNewIntentHandle(Intent intent) {
	}
	
	@Override
	public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extraInfo){
	}

	@Override
	public void onActivityResultHandle(int requestCode, int resultCode,
			Intent data, HashMap<String, String> extraInfo) {
	}
	
	@Override
	public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extraInfo){
	}
}
