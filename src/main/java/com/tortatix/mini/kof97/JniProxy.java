/*
 * Static bridge between native game code and a channel platform implementation handed in through
 * initialize. initialize must run first, because most methods dereference channelPlatformInterface
 * and application without checks; only release and showPauseScreen test for null. Calls that open
 * SDK screens are posted to the UI thread with application.runOnUiThread. Queries run on the
 * caller's thread, and the string getters turn null into "". Results go back to native code
 * through native methods, and several of them are queued on GameApp's GL view so they run on its
 * thread. The autoLogin flag links a successful onLogined to a later replay through autoLogin().
 */
package com.tortatix.mini.kof97;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class JniProxy {

	/**
	 * Not assigned in this class; FlurryAppManager uses it as the context when GameApp.getApp()
	 * returns null.
	 */
	public static Activity currentActivity;
	private static ChannelPlatformInterface channelPlatformInterface;
	/**
	 * Set by onLogined when the state is 0, and consumed once by autoLogin().
	 */
	private static boolean autoLogin = false;
	/**
	 * The activity given to initialize; it is used only to post work with runOnUiThread.
	 */
	private static Activity application;
	public static boolean usePlatformExit = false;

	public static void initialize(Activity application,
			ChannelPlatformInterface channelPlatformInterface) {

		JniProxy.application = application;
		JniProxy.channelPlatformInterface = channelPlatformInterface;
	}

	public static void release() {
		// Null-checked, so calling release before initialize does nothing.
		if (channelPlatformInterface != null) {
			channelPlatformInterface.release();
		}
	}

	/**
	 * 是否已经登录
	 */
	public static boolean isLogined() {
		return channelPlatformInterface.isLogined();
	}

	/**
	 * 是否是游客登录
	 */
	public static boolean isGuest() {
		return channelPlatformInterface.isGuest();
	}

	/**
	 * 登录、认证
	 */
	public static void login() {
		// Returns at once; the login itself runs later on the UI thread.
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.login();
			}
		});
	}

	/**
	 * 登录渠道
	 */
    public static void loginWithParm(final String login_type) {
        application.runOnUiThread(new Runnable() {
            public void run() {
                // "qq" calls loginQQ, "weixin" calls loginWeiXin, and any other value does
                // nothing. A null login_type throws on the UI thread.
                if (login_type.equals("qq")) {
                    channelPlatformInterface.loginQQ();
                } else if(login_type.equals("weixin")) {
                    channelPlatformInterface.loginWeiXin();
                }
            }
        });
    }

	public static void loginQQ() {
		// Unlike loginWithParm, loginQQ and loginWeiXin call the interface directly on the
		// caller's thread.
		channelPlatformInterface.loginQQ();
	}

	public static void loginWeiXin() {
		channelPlatformInterface.loginWeiXin();
	}

	/**
	 * 获取渠道的SessionId
	 */
	public static String getSessionId() {
		String sessionId = channelPlatformInterface.getSessionId();
		// A null session id is returned as "", so native callers always get a string.
		return sessionId == null ? "" : sessionId;
	}

	/**
	 * 获取渠道的渠道ID
	 */
	public static int getPlatformName() {
		return channelPlatformInterface.getPlatformName();
	}

	/**
	 * 游客注册
	 */
	public static void guestRegister() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.guestRegister();
			}
		});
	}

	public static String getUserName() {
		String name = channelPlatformInterface.getUserName();
		return name == null ? "" : name;
	}

	/**
	 * 渠道的用户ID
	 */
	public static String getUserID() {
		String id = channelPlatformInterface.getUserID();
		return id == null ? "" : id;
	}

	/**
	 * 渠道在我们的服务器的ID
	 */
	public static String getPlatformID() {
		String id = channelPlatformInterface.getPlatformID();
		return id == null ? "" : id;
	}

	/**
	 * 渠道在我们的服务器子ID
	 */
	public static String getSubPlat() {
		String subPlat = channelPlatformInterface.getSubPlat();
		return subPlat == null ? "" : subPlat;
	}

	/**
	 * 切换账号
	 */
	public static void changeAccount() {
		// A background thread waits one second, then posts changeAccount to the UI thread. An
		// interrupted sleep is printed, and the switch still goes ahead.
		new Thread() {
			public void run() {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				application.runOnUiThread(new Runnable() {
					public void run() {
						channelPlatformInterface.changeAccount();
					}
				});
			}
		}.start();
	}

	/**
	 * 购买物品
	 */
	public static void purchase(final String _orderNo, final int _itemId,
			final String _itemName, final int _itemNum, final float _price,
			final int _serviceID, final String _payType,
			final String _roleName, final String _roleID, final String _rate) {

		// Logs the order, item, price and service fields; payType, the role fields and rate are
		// not logged.
		Log.d("91SDK", "Purchase: orderNo: " + _orderNo + " itemId: " + _itemId
				+ " itemName: " + _itemName + " itemNum: " + _itemNum
				+ " price: " + _price + " serviceID: " + _serviceID);
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.purchase(_orderNo, _itemId, _itemName,
						_itemNum, _price, _serviceID, _payType, _roleName,
						_roleID, _rate);
			}
		});
	}

	public static void enterPlatformCenter() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformCenter();
			}
		});
	}

	public static void enterPlatformForum() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformForum();
			}
		});
	}

	public static void enterPlatformFeedback() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformFeedback();
			}
		});
	}

	public static boolean hasPlatformCenter() {
		return channelPlatformInterface.hasPlatformCenter();
	}

	public static boolean hasPlatformForum() {
		return channelPlatformInterface.hasPlatformForum();
	}

	public static boolean hasFeedback() {
		return channelPlatformInterface.hasFeedback();
	}

	public static void onBuyFinished(int success) {
	}

	/**
	 * 获取平台中心的名字，由渠道负责
	 */
	public static String getPlatformCenterName() {
		String name = channelPlatformInterface.getPlatformCenterName();
		return name == null ? "" : name;
	}

	public static String getPlatformForumName() {
		String name = channelPlatformInterface.getPlatformForumName();
		return name == null ? "" : name;
	}

	public static String getPlatformFeedbackName() {
		String name = channelPlatformInterface.getPlatformFeedbackName();
		return name == null ? "" : name;
	}

	public static void logoutPlatform() {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				channelPlatformInterface.logoutPlatform();
			}
		});
	}

	public static void loginGameCallback() {
		channelPlatformInterface.loginGameCallback();
	}

	public static native void nativeSetMAC(String info);

	public static void setValues(String info) {
		channelPlatformInterface.setValues(info);
	}

	public static void onLogined(final int loginState) {
		// Runs on the GL thread. Example: state 0 sets autoLogin true and sends 0 to native code;
		// state 1 leaves the flag alone and sends 1.
		GameApp.getApp().mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				int state = loginState;
				if (state == 0) {
					Log.d("main", "============set autologin true=========");
					JniProxy.setAutoLogin(true);
					state |= 0x0;
				}
				nativeOnLogined(state);
			}
		});
	}

	public static void autoLogin() {
		// Runs on the GL thread. The flag is cleared before reporting 256, so a second call does
		// nothing until onLogined(0) sets it again.
		GameApp.getApp().mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {

				if (isAutoLogin()) {
					setAutoLogin(false);
					Log.d("main", "============autologin=========");
					nativeOnLogined(256);
				}
			}
		});
	}

	public static void onGuestRegistered(final int result) {
		// Unlike onLogined and onLogout, this and onRealName call native code directly on the
		// caller's thread.
		nativeOnGuestRegistered(result);
	}

	public static void onRealName() {
		nativeOnRealName();
	}

	public static void onLogout() {
		GameApp.getApp().mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnLogout();
			}
		});
	}

	public static void setAutoLogin(boolean autol) {
		autoLogin = autol;
	}

	public static boolean isAutoLogin() {
		return autoLogin;
	}

	private static native void nativeOnLogined(int loginState);

	private static native void nativeOnGuestRegistered(int result);

	private static native void nativeOnRealName();

	private static native void nativeOnLogout();

	/**
	 * 显示暂停画面
	 */
	public static void showPauseScreen() {
		// Null-checked, so it is a no-op before initialize.
		if (channelPlatformInterface != null) {
			channelPlatformInterface.showPauseScreen();
		}
	}

	/**
	 * 显示退出画面
	 */
	public static boolean showExitScreen() {
		// Not null-checked; it runs on the caller's thread and returns the implementation's
		// answer.
		return channelPlatformInterface.showExitScreen();
	}

    /**
     * 是否做某个功能
     *
     * @param feature 功能号
     * @return 支持与否
     */
    public static boolean supportFeature(int feature) {
		return channelPlatformInterface.supportFeature(feature);
    }

	public static void postinitializeGame() {
		channelPlatformInterface.postinitializeGame();
	}

	// ---------------------------------------------
	public static void doLogin(){
		channelPlatformInterface.doLogin();
	}


	//-----------------报角色数据----------------
	public static void submitExtendDataToSDK(int roleId,String roleName,int roleLevel,int zoneId,String zoneName){
		channelPlatformInterface.submitExtendDataToSDK(roleId,roleName,roleLevel,zoneId,zoneName);
	}

    //-----------------报角色数据----------------
	public static void submitExtendJsonDataToSDK(String json){
		channelPlatformInterface.submitExtendJsonDataToSDK(json);
	}

    /**
     * 服务器处理完成回调
     */
    public static void OnServerDealComplet(String result)
    {
    	channelPlatformInterface.OnServerDealComplet(result);
    }

    /**
     * 是否已实名认证
     */
    public static boolean IsRealName()
    {
    	return channelPlatformInterface.IsRealName();
    }
    /**
     * 实名认证年龄。
     */
    public static int GetRealNameAge()
    {
    	return channelPlatformInterface.GetRealNameAge();
    }
    /**
     * 打开实名认证。
     */
    public static void OpenSdkRealName()
    {
    	channelPlatformInterface.OpenSdkRealName();
    }
    /**
     * 获取SDK用户类型，是否游客
     */
    public static int GetSdkUserType()
    {
    	return channelPlatformInterface.GetSdkUserType();
    }
    /**
     * 获取用户名
     */
    public static String GetSdkUserName()
    {
    	String name = channelPlatformInterface.GetSdkUserName();
    	return name == null?"" : name;
    }
    /**
     * 是否支持实名认证接口。
     */
    public static boolean IsSupportRealName()
    {
    	return channelPlatformInterface.IsSupportRealName();
    }

	public static void OnJavaCallLuaFunctionByTag(final String tag,final String para){
		// If the game is not initialized or the view is null, the call is dropped, not queued.
		// Otherwise the Lua global function named by tag receives para on the GL thread.
		if (GameApp.IsGameInitOk && GameApp.getApp().mGLView != null) {
			GameApp.getApp().mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(tag, para);
				}
			});
		}
	}
}
