/*
 * Connects the FendeBex agent to the game by registering four static listeners, in
 * SetSDKRelatedListener, on the agent and on its user, IAP and share plugins; they cover SDK
 * actions, user actions, payments and shares. Each listener logs the result code. It then turns
 * selected codes into JniProxy calls, GameApp flags or UI messages, a Lua call, or process exit.
 * Login and logout codes keep the shared static flags s_isLogoutByGame and s_isInSDKRun current;
 * GameAppImpl reads s_isInSDKRun to choose its pause path. postinitializeGame starts SDK
 * initialization only when GameApp.delayInitSDk is set.
 */
package com.dorrolin.kof97ol.guopan;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.tortatix.mini.kof97.ChannelPlatformConstant;
import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.JniProxy;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.ShareResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.listener.PayResultListener;
import fendebex.framework.listener.SDKActionListener;
import fendebex.framework.listener.ShareResultListener;
import fendebex.framework.listener.UserActionListener;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.FendeBexUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Routes FendeBex agent, user, payment and share callbacks to JniProxy and the game activity.
 */
public class MyPlatform extends ChannelPlatformInterfaceImpl {

	public static String s_faqurl;

	public static void FAQ(String path) {
	}

	protected static SDKActionListener m_sdkActionCallback = new SDKActionListener() {
		@Override
		public void onSDKActionResult(SDKActionResultCode resultCode, String message,
				HashMap<String, String> extraInfo) {
			switch (resultCode) {
			case kSDKActionInitSuccess: {
				Log.d(TAG, "init sdk success");
				FlurryAppManager.log("MP_kSDKActionInitSuccess");
				// The float window opens only when an agent exists and its user plugin supports
				// kUserFuncTypeFloatWnd, and it opens before the app is told that init succeeded.
				if (null != m_agentSDK
						&& m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFloatWnd)) {
					m_agentSDK.getUserPlugin().openSDKFloatWnd(null);
				}
				
				// The success flag and the onInitSDKSuccess callback are skipped when there is no
				// GameApp instance.
				if( GameApp.getApp() != null ){
					GameApp.getApp().setInitSDKSucceedFlag(true);
					GameApp.getApp().onInitSDKSuccess();
				}
			}
				break;
			case kSDKActionInitFail: {

				Log.d(TAG, "init sdk failed");
				FlurryAppManager.log("MP_kSDKActionInitFail");
				GameApp.getApp().SendGameUIMessage(GameApp.SDK_INIT_FAIL);

			}
				break;
			case kSDKActionInitResultForceClose: {

				Log.d(TAG, "init result force game close");
				FlurryAppManager.log("MP_kSDKActionInitResultForceClose");

				// Same shutdown order as listenerExitGame and kExitGame: the tracking process is
				// killed, JniProxy is released, the activity finishes and the process exits.
				FlurryAppManager.onKillUMProcess(GameApp.getApp());
				JniProxy.release();
				GameApp.getApp().finish();
				System.exit(0);
			}
			case kSDKActionDoPushGameLogOut :
			{				
				Log.d(TAG, "kSDKActionDoPushGameLogOut");
				FlurryAppManager.log("MP_kSDKActionDoPushGameLogOut");
				// A logout pushed by the SDK reaches the game as two calls, onLogout and then
				// onLogined with LOGIN_STATUS_LOGOUT, the same pair that kLogoutSuccess sends.
				JniProxy.onLogout();
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
			}
				break;
			default:
				break;
			}
		}
	};

	protected static UserActionListener m_userActionCallback = new UserActionListener() {
		@Override
		public void onUserActionResult(UserActionResultCode resultCode, String message,
				HashMap<String, String> extraInfo) {
			switch (resultCode) {
								
			case kUserInitSuccess: {
				FlurryAppManager.log("MP_kUserInitSuccess");
			}
				break;

			case kUserInitFail: {

				FlurryAppManager.log("MP_kUserInitFail");
			}
				break;

			case kLoginSuccess: {

				FlurryAppManager.log("MP_kLoginSuccess");

				// The current user ID is read from the agent singleton's user plugin and sent as a
				// "login" tracking event before the game is told of the login.
				FendeBexUser user = FendeBexAgent.getAgent().getUserPlugin();
				
				FlurryAppManager.onUMTrack(GameApp.getApp(), user._strCurUserID , "login");
				
				// Login, guest-login, account-switch, network-error, fail, cancel, logout-fail and
				// real-name-register results all clear both shared flags; kLoginNoNeed clears only
				// s_isInSDKRun.
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_SUCCESS);

				// Real-name checking starts only after the game has been told of the login, and
				// only when the user plugin supports kUserFuncTypeIsRealName.
				if (null != m_agentSDK && null != m_agentSDK.getUserPlugin()
						&& m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeIsRealName)) {
					m_agentSDK.getUserPlugin().CheckSdkRealName();
				}
			}
				break;

			case kLoginGuestSuccess: {

				FlurryAppManager.log("MP_kLoginGuestSuccess");
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_GUEST_SUCCESS);
			}
				break;

			case kRealNameSuccess: {
				FlurryAppManager.log("MP_kRealNameSuccess");
				JniProxy.onRealName();
			}
				break;

			case kAccountSwitchSuccess: {
				FlurryAppManager.log("MP_kAccountSwitchSuccess");
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
			}
				break;

			case kAccountSwitchFail: {
				FlurryAppManager.log("MP_kAccountSwitchFail");
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
			}
				break;

			case kLoginNetworkError: {

				FlurryAppManager.log("MP_kLoginNetworkError");

				s_isLogoutByGame = false;
				s_isInSDKRun = false;
				
			}
			// a network error is then handled as a failed login

			case kLoginFail: {

				FlurryAppManager.log("MP_kLoginFail");

				s_isLogoutByGame = false;
				s_isInSDKRun = false;
				
				// Fail, network error and cancel all report the same LOGIN_STATUS_ERROR to the
				// game.
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_ERROR);
			}
				break;

			case kLoginCancel: {
				FlurryAppManager.log("MP_kLoginCancel");

				s_isLogoutByGame = false;
				s_isInSDKRun = false;
				
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_ERROR);
			}
				break;

			case kLoginNoNeed: {
				FlurryAppManager.log("MP_kLoginNoNeed");
				s_isInSDKRun = false;
			}
				break;
			case kLogoutSuccess: {

				FlurryAppManager.log("MP_kLogoutSuccess");

				Log.d(TAG, "log out success");

				// Only the exact message "setLogoutByGame" marks the logout as started by the
				// game; that path sends the logout pair to the game at once, and any other message
				// takes the delayed path.
				if ("setLogoutByGame".equals(message)) {
					s_isLogoutByGame = true;
				}
				s_isInSDKRun = false;

				if (!s_isLogoutByGame) {
					// notify the game on the UI thread after a short delay
					new Thread() {
						@Override
						public void run() {
							try {
								// An interrupted sleep is only logged; the notification is still
								// posted afterwards.
								TimeUnit.MILLISECONDS.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									JniProxy.onLogout();
									JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
								}
							});

						}
					}.start();
				} else {
					JniProxy.onLogout();
					JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
				}
				// Reset after either branch, so the next logout counts as started by the SDK
				// unless its message marks it again; the delayed thread never reads this flag.
				s_isLogoutByGame = false;
			}
				break;

			case kLogoutFail: {
				FlurryAppManager.log("MP_kLogoutFail");
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
			}
				break;

			case kPlatformCenterEnter: {
				FlurryAppManager.log("MP_kPlatformCenterEnter");

			}
				break;

			case kExitAntiAddiction: {
				FlurryAppManager.log("MP_kExitAntiAddiction");
			}
				break;

			case kPauseGame: {
				FlurryAppManager.log("MP_kPauseGame");
			}
				break;

			case kExitGame: {
				FlurryAppManager.log("MP_kExitGame");
				// Ends the process in the same order as the force-close and exit-dialog paths.
				FlurryAppManager.onKillUMProcess(GameApp.getApp());

				JniProxy.release();
				GameApp.getApp().finish();
				System.exit(0);
			}
				break;

			case kAntiAddictionQueryNoUserData: {
				FlurryAppManager.log("MP_kAntiAddictionQueryNoUserData");

			}
				break;

			case kAntiAddictionQueryNotAdult: {
				FlurryAppManager.log("MP_kAntiAddictionQueryNotAdult");
			}
				break;

			case kAntiAddictionQueryAdult: {
				FlurryAppManager.log("MP_kAntiAddictionQueryAdult");
			}
				break;

			case kRealNameRegister: {
				FlurryAppManager.log("MP_kRealNameRegister");
				s_isLogoutByGame = false;
				s_isInSDKRun = false;
			}
				break;

			default:
				break;
			}
		}
	};

	public static DialogInterface.OnClickListener listenerJustForTip = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};
	
	public static DialogInterface.OnClickListener listenerExitGame = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same ordered shutdown: JniProxy is released before the activity finishes, and
			// System.exit(0) then ends the process.
			FlurryAppManager.onKillUMProcess(GameApp.getApp());
			JniProxy.release();
			GameApp.getApp().finish();
			System.exit(0);
		}
	};
	

	protected static PayResultListener m_payResultCallback = new PayResultListener() {
		@Override
		public void onPayResult(PayResultCode resultCode, String message,
				HashMap<String, String> extraInfo) {
			switch (resultCode) {
			case kPaySuccess: {

				FlurryAppManager.log("MP_kPaySuccess");

				Log.d(TAG, "pay success");
				// Success passes 3, failure and cancel both pass 5, and an SMS sent asynchronously
				// or a submitted request passes 4; order results and the network, product-info and
				// init codes are only logged.
				JniProxy.onBuyFinished(3);
			}
				break;
			case kPayFail: {

				FlurryAppManager.log("MP_kPayFail");

				Log.d(TAG, "pay failed");
				JniProxy.onBuyFinished(5);
			}
				break;
			case kPayCancel: {

				FlurryAppManager.log("MP_kPayCancel");
				Log.d(TAG, "pay cancel");
				JniProxy.onBuyFinished(5);
			}
				break;
			case kPayOrderSuccess: {

				FlurryAppManager.log("MP_kPayOrderSuccess");
				Log.d(TAG, "pay order success");
			}
				break;
			case kPayOrderFail: {

				FlurryAppManager.log("MP_kPayOrderFail");

				Log.d(TAG, "pay order fail");
			}
				break;
			case kPayAsynSmsSent: {
				FlurryAppManager.log("MP_kPayAsynSmsSent");
				Log.d(TAG, "pay asyn sms sent");
				JniProxy.onBuyFinished(4);
			}
				break;
			case kPayRequestSubmitted: {

				FlurryAppManager.log("MP_kPayRequestSubmitted");
				Log.d(TAG, "pay submitted");
				JniProxy.onBuyFinished(4);
			}
				break;
			case kPayNetworkError: {

				FlurryAppManager.log("MP_kPayNetworkError");

			}
				break;
			case kPayProductionInforIncomplete: {

				FlurryAppManager.log("MP_kPayProductionInforIncomplete");
			}
				break;
			case kPayInitSuccess: {

				FlurryAppManager.log("MP_kPayInitSuccess");

			}
				break;
			case kPayInitFail: {
				FlurryAppManager.log("MP_kPayInitFail");
			}
				break;
			default:
				break;
			}
		}
	};

	protected static ShareResultListener m_shareResultCallback = new ShareResultListener() {
		@Override
		public void onShareResult(ShareResultCode resultCode, String message,
				HashMap<String, String> extraInfo) {
			switch (resultCode) {
			case kShareSuccess:
				// A missing or empty "shareType" entry becomes "all". For a share type x, the Lua
				// global TWShareMgr.OnShareSuccessWithJsonStr receives {"shareType":"x"}; other
				// share codes are ignored.
				String shareType = extraInfo.get("shareType");
				if (null == shareType || shareType.isEmpty())
					shareType = "all";
				String jsonStrPra = "{\"shareType\":" + "\"" + shareType + "\"" + "}";
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("TWShareMgr.OnShareSuccessWithJsonStr", jsonStrPra);
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public boolean supportFeature(int feature) {

		// Only FEATURE_SWITCH_ACCOUNT is reported as supported; every other feature code returns
		// false.
		switch (feature) {
		case ChannelPlatformConstant.FEATURE_SWITCH_ACCOUNT:
			return true;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public void SetSDKRelatedListener()
	{
		// The listeners are attached only when an agent exists; the user, IAP and share plugins
		// each get their own listener.
		if (m_agentSDK != null) {
			m_agentSDK.setActionListener(m_sdkActionCallback);
			m_agentSDK.getUserPlugin().setActionListener(m_userActionCallback);
			m_agentSDK.getIAPPlugin().setResultListener(m_payResultCallback);
			m_agentSDK.getSharePlugin().setResultListener(m_shareResultCallback);
		}
	}


	public MyPlatform(Activity activity) {
		super(activity);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void postinitializeGame() {
		// Without delayInitSDk nothing happens here; with it, InitSDK runs on gameActivity.
		if (GameApp.delayInitSDk) {
			InitSDK(gameActivity);
		}
	}

}
