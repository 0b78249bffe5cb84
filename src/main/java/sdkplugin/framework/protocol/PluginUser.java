/*
 * Adapts the GP SDK's account calls to the FendeBexUser contract: login, relogin, logout, exit,
 * real-name checks and player-data upload. Login goes through mUserObsv, which on success stores
 * the uin and token, marks the user logged in, tells the listener, then starts the real-name
 * query. An uncertified result opens the cert window, and a successful certification triggers a
 * second query that updates _isRealName and _age and fires kRealNameSuccess. These two fields are
 * written only by the SDK callbacks and are read through IsRealName and GetRealNameAge.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPOpenCertWindowResult;
import com.flamingo.sdk.access.GPQueryCertInfo;
import com.flamingo.sdk.access.GPQueryCertResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPOpenCertWindowObsv;
import com.flamingo.sdk.access.IGPQueryCertInfoObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import java.util.HashMap;

import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.protocol.FendeBexUser;

/**
 * 用户行为
 */
public final class PluginUser extends FendeBexUser {
	/**
	 * Both keep their defaults (0 and false) until a cert query callback runs, so early readers
	 * see an unverified player.
	 */
	public int _age = 0;
	public boolean _isRealName = false;

	public PluginUser() {
		_strCurUserID = "";
		_strCurUserName = "";
		// Session ID and channel name start with the same fixed value; _channelName is also the
		// log tag used by IsRealName, GetRealNameAge and onRealNameResult.
		_strSessionID = "xxgp";
		_channelName = "xxgp";
	}

	@Override
	public String getPluginVersion() {
		return GPApiFactory.getGPApi().getVersion();
	}

	@Override
	public void releaseData() {
		super.releaseData();
	}
	
	// 游戏里收到UID之后就可以调用这个接口来查询实名信息
	public void invokeQueryCertInfo() {
		// Results arrive only through this observer, so _age and _isRealName change only when
		// onQueryCertInfoFinish runs, not when this method returns.
		GPApiFactory.getGPApi().queryCertInfo(new IGPQueryCertInfoObsv() {

			@Override
			public void onQueryCertInfoFinish(GPQueryCertResult result, GPQueryCertInfo certInfo) {
				if (result.mErrCode == 0) {
					System.out.println("玩家是否已实名：" + certInfo.mHasCertified);
					System.out.println("玩家的年龄：" + certInfo.mAge);
					_isRealName = certInfo.mHasCertified;
					_age = certInfo.mAge;
					
					// An uncertified player is sent straight to the cert window. _isRealName is
					// already false and stays so unless that window reports success.
					if (!certInfo.mHasCertified) {
						invokeOpenCertWindow();
					}
				} else {
					System.out.println("查询实名信息失败，可能是未登录或发行关系的三方sdk未支持");
					
					// 查询失败时按已实名成年处理
					_isRealName = true;
					// On failure, IsRealName returns true and GetRealNameAge returns 20. The cert
					// window is never opened on this path.
					_age = 20;
				}
			}
		});
	}

	/**
	 * Reached only from invokeQueryCertInfo when the player is not certified.
	 */
	private void invokeOpenCertWindow() {
		GPApiFactory.getGPApi().openCertWindow(new IGPOpenCertWindowObsv() {

			@Override
			public void onOpenCertWindowFinish(GPOpenCertWindowResult result) {
				switch (result.mErrCode) {
				case 0:
					System.out.println("调起实名弹窗失败，可能是未登录或发行关系的三方sdk未支持");
					break;

				case 1:
					System.out.println("玩家本次取消实名认证");
					break;

				// This is the only code that changes state. The other codes just log.
				case 2:
					System.out.println("实名认证成功，可调用queryCertInfo查询实名信息");
					// 重新查询实名信息
					GPApiFactory.getGPApi().queryCertInfo(new IGPQueryCertInfoObsv() {

						@Override
						public void onQueryCertInfoFinish(GPQueryCertResult result, GPQueryCertInfo certInfo) {
							// Both checks are needed. A failed or still-uncertified re-query
							// leaves the fields unchanged and sends no notification.
							if (result.mErrCode == 0 && certInfo.mHasCertified) {
								System.out.println("玩家的年龄：" + certInfo.mAge);
								_isRealName = certInfo.mHasCertified;
								_age = certInfo.mAge;
								
								// 通知实名结果
								PluginUser.this.onRealNameResult();
							}
						}
					});
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * 是否已实名。
	 * @return 实名状态
	 */
	@Override
	public boolean IsRealName() {
		Log.e(_channelName, "IsRealName   _isRealName ==  " + _isRealName);
		return _isRealName;
	}

	/**
	 * 获得实名认证年龄。
	 * @return 实名认证年龄
	 */
	@Override
	public int GetRealNameAge() {
		Log.e(_channelName, "GetRealNameAge   _age ==  " + _age);
		return _age;
	}

	/**
	 * Does nothing when no listener is set. Otherwise it reports kRealNameSuccess with an empty
	 * message and no data.
	 */
	public void onRealNameResult() {
		Log.d(_channelName, "onRealNameResult");

		if (_lisenerUserAct != null) {
			_lisenerUserAct.onUserActionResult(UserActionResultCode.kRealNameSuccess, "", null);
		}
	}

	/**
	 * Shared by login and switchAccount, so a relogin repeats the same ID and token update,
	 * listener call and cert query.
	 */
	private IGPUserObsv mUserObsv = new IGPUserObsv() {

		@Override
		public void onFinish(GPUserResult result) {
			switch (result.mErrCode) {
			case 0:
				System.out.println("登录回调:登录成功");
				System.out.println("可通过getLoginUin获取用户唯一uid");
				System.out.println("可通过getLoginToken获取用户的令牌");
				// getUserID and getSessionId return these values only while isLogin is true.
				_strCurUserID = PluginAgent.mIGPApi.getLoginUin();
				_strSessionID = PluginAgent.mIGPApi.getLoginToken();
				SetLoginState(true);
				if (_lisenerUserAct != null) {
					_lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess, "", null);
				}
				
				// Runs after the listener hears kLoginSuccess, so the listener sees the login
				// before any real-name state changes.
				invokeQueryCertInfo();
				break;

			case 1:
				System.out.println("登录回调:登录失败");
				if (_lisenerUserAct != null) {
					_lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginFail, "", null);
				}
				break;

			// Codes other than 0 and 1 change no state and call no listener.
			default:
				break;
			}
		}
	};

	private IGPExitObsv mExitObsv = new IGPExitObsv() {

		@Override
		public void onExitFinish(GPExitResult result) {
			switch (result.mResultCode) {
			case 1:
				System.out.println("退出回调:调用退出游戏，请执行退出逻辑");
				if (_lisenerUserAct != null) {
					_lisenerUserAct.onUserActionResult(UserActionResultCode.kExitGame, "", null);
				}
				// The listener is notified first because System.exit does not return. The
				// listener's work must finish inside onUserActionResult, and the break after it is
				// never reached.
				System.exit(0);
				break;

			// Codes 7 and 6 only log, and the game keeps running.
			case 7:
				System.out.println("退出回调:调用关闭退出弹框");
				break;

			case 6:
				System.out.println("退出回调:调用退出弹框失败");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 调用SDK登录。
	 */
	@Override
	public void login(HashMap<String, String> extraInfo) {
		PluginAgent.mIGPApi.login(_activity, mUserObsv);
	}

	@Override
	public void logout(HashMap<String, String> extraInfo) {
		// Clears the login state and reports success without waiting on the SDK. The stored ID and
		// token are not cleared, but the getters hide them once isLogin is false.
		PluginAgent.mIGPApi.logout();
		SetLoginState(false);

		if (_lisenerUserAct != null) {
			_lisenerUserAct.onUserActionResult(UserActionResultCode.kLogoutSuccess, "", null);
		}
	}

	@Override
	public void showPauseScreen(HashMap<String, String> extraInfo) {}

	@Override
	public void switchAccount(HashMap<String, String> extraInfo) {
		// Does nothing when no one is logged in. Otherwise the result comes back through
		// mUserObsv.
		if (PluginAgent.mIGPApi.isLogin()) {
			PluginAgent.mIGPApi.reLogin(_activity, mUserObsv);
		}
	}

	@Override
	public void showExitScreen(HashMap<String, String> extraInfo) {
		PluginAgent.mIGPApi.exit(mExitObsv);
	}

	@Override
	public String getSessionId() {
		if (PluginAgent.mIGPApi.isLogin()) {
			return _strSessionID;
		}

		return "";
	}

	@Override
	public String getUserID() {
		if (PluginAgent.mIGPApi.isLogin()) {
			return _strCurUserID;
		}

		return "";

	}

	@Override
	public String getSdkUserName() {
		return "";
	}
	
	private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {

		@Override
		public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
			// The result is handled on the UI thread, so _activity must be set before an upload
			// finishes.
			PluginUser.this._activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (gpUploadPlayerInfoResult.mResultCode == 0) {
						System.out.println("上报数据回调:成功");
					} else {
						System.out.println("上报数据回调:失败");
					}
				}
			});
		}
	};

	/**
	 * 游戏中数据上报。
	 */
	@Override
	public void submitExtendDataToSDK(HashMap<String, String> extraInfo) {
		if (extraInfo == null) {
			return;
		}

		GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
		String strRolename = extraInfo.get("roleName");
		// Splits only at an underscore followed by a trailing number. "Hero_12.5" gives ["Hero",
		// "12.5"] and a balance of 12.5. "A_1_2" gives ["A_1", "2"]. "Hero" stays whole and the
		// balance falls back to 0.
		String[] nameWithBalance = strRolename.split("_(?=\\d+(\\.\\d+)?$)"); // "name_balance"

		/** 玩家等级 */
		playerInfo.mGameLevel = extraInfo.get("roleLevel");

		playerInfo.mPlayerId = extraInfo.get("roleID"); // 角色id
		playerInfo.mPlayerNickName = (nameWithBalance[0] != null) ? nameWithBalance[0] : "";
		playerInfo.mServerId = extraInfo.get("zoneID"); // 分区id
		playerInfo.mServerName = extraInfo.get("zoneName"); // 分区名
		/** 余额，无则填入0 */
		playerInfo.mBalance = (nameWithBalance.length >= 2 && nameWithBalance[1] != null)
				? Float.parseFloat(nameWithBalance[1]) : 0;
		// Missing vipLevel and factionName become empty strings. roleLevel, roleID, zoneID and
		// zoneName are passed on as-is, null included.
		playerInfo.mGameVipLevel = (extraInfo.get("vipLevel") != null) ? extraInfo.get("vipLevel") : "";
		playerInfo.mPartyName = (extraInfo.get("factionName") != null) ? extraInfo.get("factionName") : "";
		System.out.println("上报的信息为:" + playerInfo.mGameLevel + ";" + playerInfo.mPlayerId + ";" + playerInfo.mPlayerNickName
				+ ";" + playerInfo.mServerId + ";" + playerInfo.mServerName + ";" + playerInfo.mBalance + ";"
				+ playerInfo.mGameVipLevel + ";" + playerInfo.mPartyName);

		String strGameFlowType = extraInfo.get("gameFlowType");
		// A missing gameFlowType is treated as a normal login.
		if (strGameFlowType == null)
			strGameFlowType = "loginGame";

		// Only "createRole" uploads with type 102. Every other flow type uploads with 100.
		if (strGameFlowType.equals("createRole")) {// 创建角色后上报
			playerInfo.mType = 102;
			PluginAgent.mIGPApi.uploadPlayerInfo(playerInfo, mGPUploadPlayerInfoObsv);
		} else {
			playerInfo.mType = 100;
			PluginAgent.mIGPApi.uploadPlayerInfo(playerInfo, mGPUploadPlayerInfoObsv);
		}
	}

	@Override
	public void openSDKFloatWnd(HashMap<String, String> extraInfo) {
		// Only sets the flag. No SDK window is opened.
		if (!_isOpenedFloatWnd) {
			_isOpenedFloatWnd = true;
		}
	}

	/**
	 * 是否支持指定功能。
	 */
	@Override
	public boolean isSupportFunction(UserFunctionType kFunction) {
		// Only login, the exit screen and the real-name query are reported as supported. Every
		// other function type returns false.
		switch (kFunction) {
		case kUserFuncTypeLogIn:
		case kUserFuncTypeShowExitScreen:
		case kUserFuncTypeIsRealName:
			return true;

		default:
			return false;
		}
	}

	@Override
	public int GetSdkUserType() {
		return 1;
	}

	/**
	 * This and the following overrides are empty, so those calls have no effect with this SDK.
	 */
	@Override
	public void OpenSdkRealName() {
	}

	@Override
	public void doAntiAddictionQuery(HashMap<String, String> extraInfo) {
	}

	@Override
	public void enterService(HashMap<String, String> extraInfo) {
	}

	@Override
	public void doRealNameRegister(HashMap<String, String> extraInfo) {
	}

	@Override
	public void enterPlatformCenter(HashMap<String, String> extraInfo) {
	}

	@Override
	public void enterPlatformFeedback(HashMap<String, String> extraInfo) {
	}

	@Override
	public void enterPlatformForum(HashMap<String, String> extraInfo) {
	}

	@Override
	public void doGuestRegister(HashMap<String, String> extraInfo) {

	}
}
