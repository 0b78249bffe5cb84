/*
 * Connects the game to one channel SDK agent made of user, payment and share plugins. The
 * constructor stores the activity in static state and, unless start-up is delayed, builds the
 * shared agent from string resources and lets the subclass attach its listeners. Game requests
 * arrive as plain arguments or JSON strings: login, account switching, role reports, payments,
 * sharing and real-name queries. They are flattened into string maps and forwarded to the matching
 * plugin, in most cases only when the agent exists and the plugin reports the function as
 * supported. Payment credentials are cached per instance by setValues and
 * SetValuesWithJsonStrParam, so those must run before the purchase calls that read them.
 */
package com.dorrolin.kof97ol.guopan;

import android.app.Activity;
import android.util.Log;

import com.tortatix.mini.kof97.ChannelPlatformInterface;
import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.JniProxy;

import java.util.HashMap;

import fendebex.framework.enumtype.EnumSDKType;
import fendebex.framework.enumtype.ShareType;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.protocol.FendeBexAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;

/**
 * Abstract base that a subclass completes by supplying SetSDKRelatedListener. The agent, activity
 * and run flags are static, so all instances share one agent, while the cached payment values
 * belong to each instance.
 */
public abstract class ChannelPlatformInterfaceImpl implements ChannelPlatformInterface {
	/**
	 * Starts as a placeholder log tag and is replaced by the agent's channel name once InitSDK
	 * finishes, so only log lines written before initialisation use the default.
	 */
	protected static String TAG = "not_known_sdk";
	
	/**
	 * Built lazily in InitSDK only while still null, so a repeated InitSDK call reuses the
	 * existing agent and its plugins instead of creating new ones.
	 */
	protected static FendeBexAgent m_agentSDK;
	/**
	 * Written by the constructor; the resource-reading getters below fall back to fixed defaults
	 * while it is null.
	 */
	protected static Activity gameActivity = null;
	/**
	 * Set to true by changeAccount just before the account switch is handed to the SDK.
	 */
	protected static boolean s_isLogoutByGame = false;
	/**
	 * Set to true by login, changeAccount and logoutPlatform before control passes to the SDK;
	 * nothing in this class sets it back to false.
	 */
	public static boolean s_isInSDKRun = false;
	/**
	 * Filled from the "userId" key in setValues and stays empty until then, so a purchase made
	 * earlier sends an empty userID.
	 */
	protected String m_userIDForPay = "";
    protected String m_accessTokenForPay = "";
	/**
	 * Fallback callback address, used by both purchase paths only when the payCallbackURL resource
	 * is empty or "default".
	 */
	protected String m_payCallbackURLForPay = "";
	/**
	 * Filled by SetValuesWithJsonStrParam and sent only by purchaseWithJsonStrParam, together with
	 * m_openIDForPay.
	 */
	protected String m_authTokenForPay= "";
	protected String m_openIDForPay= "";
	public boolean m_isInitSDKSuccess = false;
	/**
	 * The static activity is stored before InitSDK because InitSDK and getPlatformID read
	 * resources through the static field. The exit-screen flag is cleared first and turned back on
	 * only by InitSDK when the plugin supports it. If GameApp.delayInitSDk is true the agent stays
	 * null until InitSDK is called later, and the guarded methods return their defaults. The game
	 * is started last, and only when the app reports its start conditions met.
	 */
	public ChannelPlatformInterfaceImpl(Activity gameActivity) {
		FlurryAppManager.log("CPII_ChannelPlatformInterfaceImpl");
		JniProxy.usePlatformExit = false;

		ChannelPlatformInterfaceImpl.gameActivity = gameActivity;
		if(!GameApp.delayInitSDk)
		{
			InitSDK(gameActivity);
		}
		
		if(GameApp.getApp()!=null && GameApp.getApp().isMeetStartGameCondition())
		{
			GameApp.getApp().startGame();
		}
	}
	
	/**
	 * Creates the agent if needed and attaches listeners. It then reads channel settings from
	 * string resources, packs them into a config map and initialises the agent. With a null
	 * activity nothing is created and only a debug line is logged. The exit-screen flag is still
	 * refreshed if an agent exists from an earlier call.
	 */
	public void InitSDK(Activity activity)
	{
		FlurryAppManager.log("CPII_InitSDK");
		String platformSuffix = getPlatformID();
		
		if (activity != null) {
				if (null == m_agentSDK) {
					m_agentSDK = new PluginAgent(new PluginUser(),
							new PluginIAP(), new PluginShare());
				}
				// Runs before initSDK, so whatever the subclass registers is already attached when
				// the agent initialises.
				SetSDKRelatedListener();
			 
			
			// 获取用于替换的参数
            String name = gameActivity.getString(GameApp.getApp().getUpdateResourceId("app_name", "string"));
            // Every value below is looked up by resource name through getUpdateResourceId, so each
            // name must exist as a string resource in the build.
            String channel_id = gameActivity.getString(GameApp.getApp().getUpdateResourceId("channel_id", "string"));
            String channelIDName = gameActivity.getString(GameApp.getApp().getUpdateResourceId("channelid_name", "string"));
            String merchantID = gameActivity.getString(GameApp.getApp().getUpdateResourceId("merchantID", "string"));
            String serverSeqNum = gameActivity.getString(GameApp.getApp().getUpdateResourceId("serverSeqNum", "string"));
            String sdkURL = gameActivity.getString(GameApp.getApp().getUpdateResourceId("sdkURL", "string"));
            // A resource value of "default" means no URL, so it is turned into an empty string
            // before it goes into the map.
            if (sdkURL == null || sdkURL.equals("default"))
                sdkURL = "";
            String cpID = gameActivity.getString(GameApp.getApp().getUpdateResourceId("cpID", "string"));
            String gameID = gameActivity.getString(GameApp.getApp().getUpdateResourceId("gameID", "string"));
            String pushKey = gameActivity.getString(GameApp.getApp().getUpdateResourceId("pushKey", "string"));
            String qqAppId = gameActivity.getString(GameApp.getApp().getUpdateResourceId("qqAppId", "string"));
            String qqAppKey = gameActivity.getString(GameApp.getApp().getUpdateResourceId("qqAppKey", "string"));
            String weixinAppId = gameActivity.getString(GameApp.getApp().getUpdateResourceId("wxAppId", "string"));
            String weixinAppKey = gameActivity.getString(GameApp.getApp().getUpdateResourceId("wxAppKey", "string"));
            
            // 根据各自渠道情况区分匹配
            String payKey = "";
            // Only the "copa" platform reads its pay key from resources; every other platform
            // passes the fixed value.
            if (platformSuffix.equals("copa")) {
                payKey = gameActivity.getString(GameApp.getApp().getUpdateResourceId("paykey", "string"));
            } else {
            	payKey = "111111";
            }

			// This one fixed value fills the pay ID, float-window ID and float-window secret
			// entries. The two key variables go both into the map and straight into initSDK.
			String channelAppId = "111111";
			String channelAppRSAPublicKey = "111111";
			String channelAppRSAPrivateKey = "111111";
            
			// Keys here are the names the agent reads, which differ from the resource names: for
			// example the channel_id resource is stored under "channelID" and wxAppId under
			// "wxAppId".
			HashMap<String, String> configMap = new HashMap<String, String>();
			configMap.put("channelID", channel_id);
			configMap.put("channelIDName", channelIDName);
			configMap.put("merchantID", merchantID);
			configMap.put("serverSeqNum", serverSeqNum);
			configMap.put("sdkURL", sdkURL);
			configMap.put("payID", channelAppId);
			configMap.put("payKey", payKey);
			configMap.put("floatWndID", channelAppId);
			configMap.put("floatWndSecret", channelAppId);
			configMap.put("payRsaPublic", channelAppRSAPublicKey);
			configMap.put("payRsaPrivate", channelAppRSAPrivateKey);
			
			configMap.put("cpID", cpID);
            configMap.put("gameID", gameID);
            configMap.put("pushKey", pushKey);
            configMap.put("qqAppId", qqAppId);
            configMap.put("qqAppKey", qqAppKey);
            configMap.put("wxAppId", weixinAppId);
            configMap.put("wxAppKey", weixinAppKey);
            
            // The extra "realName" entry is added only when the sub-platform resource exists and
            // is not "1".
            if (getSubPlat() != null && !getSubPlat().equals("1")) {
                configMap.put("realName", "张三");
            }

			// Initialises the agent with the app name, identifiers, the key pair, the activity and
			// the config map. Debug mode is then switched off explicitly.
			m_agentSDK.initSDK(name, "YOUR_APP_ID", "YOUR_APP_KEY", channelAppRSAPublicKey, channelAppRSAPrivateKey, gameActivity, true, false, configMap);
			m_agentSDK.setDebugMode(false);
			// From here on log lines are tagged with the channel name the agent reports.
			TAG = m_agentSDK.getChannelName();
			FlurryAppManager.log("CPII_SDKPlatform_SDKName:"+TAG);
		} else {
			Log.d(TAG, "game activity is null!!");
		}
		
		// 设置是否用平台的退出界面
		if (m_agentSDK != null) {
			// Exit handling follows the plugin: usePlatformExit becomes true only if the user
			// plugin can show its own exit screen.
			JniProxy.usePlatformExit = m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen);
		}
	}
	

	
	/**
	 * Returns the shared static agent, which is null until InitSDK has run.
	 */
	public FendeBexAgent getSDKAgent() {
		return m_agentSDK;
	}
	
	/**
	 * Converts each number with String.valueOf, so roleId 1024 becomes "1024", then reuses the
	 * five-string overload and its platform rules.
	 */
	@Override
	public void submitExtendDataToSDK(int roleId, String roldName, int roleLevel, int zoneId, String zoneName) {
		submitExtendDataToSDK(String.valueOf(roleId), roldName, String.valueOf(roleLevel), String.valueOf(zoneId), zoneName);
	}
	
	/**
	 * Parses a JSON role report and gives each missing field an empty string. For example
	 * {"roleID":"7","type":"x"} yields roleID "7", gameFlowType "x" and empty strings for the
	 * rest. A null message returns at once. Malformed JSON is caught and printed, and nothing is
	 * sent.
	 */
	@Override
	public 	void submitExtendJsonDataToSDK(String message){
		
		if (message == null) {
			return;
		}
		
		String roleID = "";  
        String roleName = "";  
        String roleLevel = "";  
        String zoneID = "";  
        String zoneName = "";
        String roleCreateTime = "";
        String type = "";
		
        try {  
            JSONObject jo = new JSONObject(message);  
            if(jo.has("roleID")){  
                roleID = jo.getString("roleID");  
            } 
            if(jo.has("roleName")){  
                roleName = jo.getString("roleName");  
            }
            if(jo.has("roleLevel")){  
                roleLevel = jo.getString("roleLevel");  
            }
            if(jo.has("zoneID")){  
                zoneID = jo.getString("zoneID");  
            }
            if(jo.has("zoneName")){  
                zoneName = jo.getString("zoneName");  
            } 
            if(jo.has("roleCreateTime")){  
                roleCreateTime = jo.getString("roleCreateTime");  
            }
            if(jo.has("type")){  
                type = jo.getString("type");  
            }
          
            // The parsed fields are logged before the map is built; the "type" field is sent under
            // the key "gameFlowType".
            Log.d(TAG, "submitExtendDataToSDK call info, roleId: " + roleID + ", roleName: " + roleName + ", roleLevel: " + roleLevel + ", zoneId: " + zoneID + ", zoneName:" + zoneName + ", roleCreateTime:" + roleCreateTime);  
		HashMap<String, String> extendDataMap = new HashMap<String, String>();
		extendDataMap.put("roleID", roleID);
		extendDataMap.put("roleName", roleName);
		extendDataMap.put("roleLevel", roleLevel);
		extendDataMap.put("zoneID", zoneID);
		extendDataMap.put("zoneName", zoneName);
		extendDataMap.put("roleCreateTime", roleCreateTime);
		extendDataMap.put("gameFlowType", type);
		
        String platformSuffix = getPlatformID();
        // For "ewan", replace returns an equal string only when the name has no "--createrole"
        // marker. So "Kyo" gives msgType "1" and "Kyo--createrole" gives "2", and the stored
        // roleName keeps the marker.
        if (platformSuffix.equals("ewan")) {
            if (roleName.equals(roleName.replace("--createrole", ""))) {    //返回原字符串，表示不用createrole
            	extendDataMap.put("msgType", "1");
            } else {
            	extendDataMap.put("msgType", "2");
            }
        }
        
        // For "qiho", each optional field is copied only when present and not the "_noInfo"
        // marker: "vip":"_noInfo" is skipped while "vip":"3" is copied. "type" is stored under its
        // own key as well as under gameFlowType.
        if (platformSuffix.equals("qiho")) {
            if (jo.has("professionid") && !jo.getString("professionid").equals("_noInfo"))
            	extendDataMap.put("professionid", jo.getString("professionid"));
            if (jo.has("profession") && !jo.getString("profession").equals("_noInfo"))
            	extendDataMap.put("profession", jo.getString("profession"));
            if (jo.has("gender") && !jo.getString("gender").equals("_noInfo"))
            	extendDataMap.put("gender", jo.getString("gender"));
            if (jo.has("professionroleid") && !jo.getString("professionroleid").equals("_noInfo"))
            	extendDataMap.put("professionroleid", jo.getString("professionroleid"));
            if (jo.has("professionrolename") && !jo.getString("professionrolename").equals("_noInfo"))
            	extendDataMap.put("professionrolename", jo.getString("professionrolename"));
            if (jo.has("power") && !jo.getString("power").equals("_noInfo"))
            	extendDataMap.put("power", jo.getString("power"));
            if (jo.has("vip") && !jo.getString("vip").equals("_noInfo"))
            	extendDataMap.put("vip", jo.getString("vip"));
            if (jo.has("balance") && !jo.getString("balance").equals("_noInfo"))
            	extendDataMap.put("balance", jo.getString("balance"));
            if (jo.has("partyid") && !jo.getString("partyid").equals("_noInfo"))
            	extendDataMap.put("partyid", jo.getString("partyid"));
            if (jo.has("partyname") && !jo.getString("partyname").equals("_noInfo"))
            	extendDataMap.put("partyname", jo.getString("partyname"));
            if (jo.has("partyroleid") && !jo.getString("partyroleid").equals("_noInfo"))
            	extendDataMap.put("partyroleid", jo.getString("partyroleid"));
            if (jo.has("partyrolename") && !jo.getString("partyrolename").equals("_noInfo"))
            	extendDataMap.put("partyrolename", jo.getString("partyrolename"));
            if (jo.has("friendlist") && !jo.getString("friendlist").equals("_noInfo"))
            	extendDataMap.put("friendlist", jo.getString("friendlist"));
            if (jo.has("ranking") && !jo.getString("ranking").equals("_noInfo"))
            	extendDataMap.put("ranking", jo.getString("ranking"));
            if (jo.has("type") && !jo.getString("type").equals("_noInfo"))
            	extendDataMap.put("type", jo.getString("type"));
        }

		
		// Only the user plugin is checked for null here. Because the call sits inside the try, a
		// JSONException from a getString above stops the report from being sent.
		if (m_agentSDK.getUserPlugin() != null) {
			m_agentSDK.getUserPlugin().submitExtendDataToSDK(extendDataMap);
		}
        } catch (JSONException e) {  
            e.printStackTrace();  
        } 
		
	}
	
	
	/**
	 * Five-string form that applies the same "ewan" msgType rule but sends no roleCreateTime or
	 * gameFlowType. On "ewan" roldName must be non-null because replace is called on it.
	 */
	public void submitExtendDataToSDK(String roleId, String roldName, String roleLevel, String zoneId, String zoneName) {
		
		Log.d(TAG, "submitExtendDataToSDK call info, roleId: " + roleId + ", roleName: " + roldName + ", roleLevel: " + roleLevel + ", zoneId: " + zoneId + ", zoneName" + zoneName);
		
		HashMap<String, String> extendDataMap = new HashMap<String, String>();
		extendDataMap.put("roleID", roleId);
		extendDataMap.put("roleName", roldName);
		extendDataMap.put("roleLevel", roleLevel);
		extendDataMap.put("zoneID", zoneId);
		extendDataMap.put("zoneName", zoneName);
		
        String platformSuffix = getPlatformID();
        if (platformSuffix.equals("ewan")) {
            if (roldName.equals(roldName.replace("--createrole", ""))) {    //返回原字符串，表示不用createrole
            	extendDataMap.put("msgType", "1");
            } else {
            	extendDataMap.put("msgType", "2");
            }
        }
		
		if (m_agentSDK.getUserPlugin() != null) {
			m_agentSDK.getUserPlugin().submitExtendDataToSDK(extendDataMap);
		}
	}
	
	/**
	 * Eight-argument form: the message, login and flow types are passed as given and no platform
	 * rules apply. Unlike the five-string form it also guards against a missing agent.
	 */
	public void submitExtendDataToSDK(String roleId, String roldName, String roleLevel, String zoneId, String zoneName, String kMsgType, String kLoginType, String kGameFlowType) {
		
		Log.d(TAG, "submitExtendDataToSDK call info, roleId: " + roleId + ", roleName: " + roldName + ", roleLevel: " + roleLevel + ", zoneId: " + zoneId + ", zoneName" + zoneName + ", msgType" + kMsgType + ", loginType" + kLoginType + ", gameFlowType" + kGameFlowType);
		
		HashMap<String, String> extendDataMap = new HashMap<String, String>();
		extendDataMap.put("roleID", roleId);
		extendDataMap.put("roleName", roldName);
		extendDataMap.put("roleLevel", roleLevel);
		extendDataMap.put("zoneID", zoneId);
		extendDataMap.put("zoneName", zoneName);
		extendDataMap.put("msgType", kMsgType);
		extendDataMap.put("loginType", kLoginType);
		extendDataMap.put("gameFlowType", kGameFlowType);
		
		if (m_agentSDK != null) {
			if (m_agentSDK.getUserPlugin() != null) {
				m_agentSDK.getUserPlugin().submitExtendDataToSDK(extendDataMap);
			}
		}
	}
	
	/**
	 * Reads productId, purchaseToken, cporderId and orderId from a purchase-completion JSON, with
	 * an empty string for each missing key. It forwards them when the payment plugin reports
	 * support. A null message returns immediately, and malformed JSON is only printed.
	 */
	@Override
	public void  OnServerDealComplet(String message){
		if (message == null) {
			return;
		}
		
		 String productId = "";  
	        String purchaseToken = "";  
	        String cporderId = "";  
	        String orderId = "";  
	       
	        try {  
	            JSONObject jo = new JSONObject(message);  
	            if(jo.has("productId")){  
	                productId = jo.getString("productId");  
	            } 
	            if(jo.has("purchaseToken")){  
	                purchaseToken = jo.getString("purchaseToken");  
	            }
	            if(jo.has("cporderId")){  
	                cporderId = jo.getString("cporderId");  
	            }
	            if(jo.has("orderId")){  
	                orderId = jo.getString("orderId");  
	            }
	            
	            Log.d(TAG, "OnServerDealComplet call info, productId: " + productId + ", purchaseToken: " + purchaseToken + ", cporderId: " + cporderId + ", orderId: " + orderId );
	            HashMap<String, String> extendDataMap = new HashMap<String, String>();
	            extendDataMap.put("productId", productId);
	            extendDataMap.put("purchaseToken", purchaseToken);
	            extendDataMap.put("cporderId", cporderId);
	            extendDataMap.put("orderId", orderId);
	            if (m_agentSDK != null) {
	                if(m_agentSDK.getIAPPlugin().isSupportFunction()){
	                	m_agentSDK.getIAPPlugin().OnServerDealComplet(extendDataMap);
	                }
	            }
	          
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
	}
		
	/**
	 * Returns false when there is no agent or the channel has no login function, so such channels
	 * always read as logged out.
	 */
	@Override
	public boolean isLogined() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().isLogined();
		}
		
		return false;
	}
	
	@Override
	public boolean isGuest() {
		
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().isGuest();
		}
		
		return false;
	}

	/**
	 * Marks the SDK as running and routes the request through GameApp.doLogin rather than the
	 * plugin; the plugin call itself is in doLogin below.
	 */
	@Override
	public void login() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			FlurryAppManager.log("CPII_login");
			GameApp.getApp().doLogin();
		}
	}
	
	@Override
	public void doLogin() {
        // Passing null extra data asks the plugin for its default login.
        if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
            m_agentSDK.getUserPlugin().login(null);
        }
    }
	 //对于qq和微信单独登陆的SDK，特别处理
	@Override
    public void loginQQ() {
        // Sends loginType "qq" so the plugin takes the QQ path; loginWeiXin does the same with
        // "weixin".
        if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
            HashMap<String, String> extendData = new HashMap<String, String>();
            extendData.put("loginType", "qq");
            m_agentSDK.getUserPlugin().login(extendData);
        }
        
    }
	@Override
    public void loginWeiXin() {
    	if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
            HashMap<String, String> extendData = new HashMap<String, String>();
            extendData.put("loginType", "weixin");
            m_agentSDK.getUserPlugin().login(extendData);
        }
    }
	
	@Override
	public void changeAccount() {
		// Both flags are set before switchAccount, so they are already true by the time the SDK
		// takes over.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			s_isLogoutByGame = true;
			m_agentSDK.getUserPlugin().switchAccount(null);
		}
	}
	
	@Override
	public void logoutPlatform() {
		// Logout goes through the plugin only when login is supported; otherwise the call does
		// nothing.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			m_agentSDK.getUserPlugin().logout(null);
		}
	}
	
	/**
	 * Maps the typed arguments onto plugin keys under new names: serverId becomes itemId,
	 * productCode itemName, bankCode serviceID, bankname payType and partyId roleID. Numbers are
	 * turned into text, so money 6.0f becomes "6.0". roleLevel is fixed at "0" and itemKind at
	 * "1". The method returns 0 on every path, so the result cannot show whether a payment
	 * started.
	 */
	@Override
	public int purchase(String orderNo, int serverId, String productCode, int amount, float money, int bankCode, String bankname, String roleName, String partyId, String rate) {
		if (m_agentSDK != null && m_agentSDK.getIAPPlugin().isSupportFunction()) {
	        // The callback URL resource takes priority; an empty value or "default" falls back to
	        // the address cached by setValues.
	        String payCallbackURL = gameActivity.getString(GameApp.getApp().getUpdateResourceId("payCallbackURL", "string"));
	        if (payCallbackURL == null || payCallbackURL.equals("") || payCallbackURL.equals("default"))
	            payCallbackURL = m_payCallbackURLForPay;
	        
			HashMap<String, String> extendData = new HashMap<String, String>();
			extendData.put("orderNo", orderNo);
			extendData.put("itemId", String.valueOf(serverId));
			extendData.put("itemName", productCode);
			extendData.put("itemNum", String.valueOf(amount));
			extendData.put("price", String.valueOf(money));
			extendData.put("serviceID", String.valueOf(bankCode));
			extendData.put("payType", bankname);
			extendData.put("roleName", roleName);
			extendData.put("roleID", partyId);
			extendData.put("rate", rate);
			extendData.put("roleLevel", "0");
			
			
			extendData.put("userID", m_userIDForPay);
			extendData.put("accessToken", m_accessTokenForPay);
			extendData.put("payCallbackURL", payCallbackURL);
			extendData.put("appName", gameActivity.getString(GameApp.getApp().getUpdateResourceId("app_name", "string")));
			extendData.put("itemKind", "1");
			
			String platformSuffix = getPlatformID();
            // The "ldad" platform also receives a wechatId entry.
            if (platformSuffix.equals("ldad"))
				extendData.put("wechatId", "YOUR_WECHAT_APP_ID");
			
			m_agentSDK.getIAPPlugin().payForProduct(extendData);
		}
		
		return 0;
	}
	
	
	
	/**
	 * JSON form of purchase: every value arrives as a string, and the cached authToken and openID
	 * are added. Invalid JSON returns 0 without paying. The required keys are read in order inside
	 * one try, so a missing key ends the reads there: earlier fields keep their parsed values,
	 * later ones stay empty, and the payment is still sent.
	 */
	public int purchaseWithJsonStrParam(String jsonarg) {
		
		if (m_agentSDK != null && m_agentSDK.getIAPPlugin().isSupportFunction()) {
			
			JSONObject jo = null; 
			try {  
	            jo = new JSONObject(jsonarg);  
			} catch (JSONException e) {  
	           e.printStackTrace();  
			}  
			if (jo == null){
				return 0;
			}
			
			String orderNo = "";
			String serverId = "";
			String productCode = "";
			String amount = "";
			String price = "";
			String bankCode = "";
			String bankname = "";
			String partyname = "";
			String partyId = "";
			String rate = "";
			String roleLevel = "";
			String itemKind = ""; 
			
			try {  
	            orderNo = jo.getString("orderNo");  
	            serverId = jo.getString("itemId"); 
	            productCode = jo.getString("itemName");  
	            amount = jo.getString("itemNum");  
	            price = jo.getString("price");  
	            bankCode = jo.getString("serviceID");  
	            bankname = jo.getString("payType");  
	            partyname = jo.getString("roleName");  
	            partyId = jo.getString("roleID");  
	            rate = jo.getString("rate"); 
	            roleLevel = jo.getString("roleLevel");
	            
	            // getSDKType returns an int, hence the ordinal comparison; for the Amigo type the
	            // item name is replaced by the "ExtrInfo" value.
	            if(m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Amigo.ordinal() ) {
	            	productCode = jo.getString("ExtrInfo");
	            }
	            
				
			} catch (JSONException e) {  
	           e.printStackTrace();  
			}  
			
			try {  
				// itemKind is read in its own try, so leaving it out only leaves it empty and does
				// not affect the other fields.
				itemKind = jo.getString("itemKind");

			} catch (JSONException e) {  
				e.printStackTrace();  
			}  

	        
	        if (orderNo == null){
	        	orderNo = "";
	        }
	        if (serverId == null){
	        	serverId = "";
	        }
	        if (productCode == null){
	        	productCode = "";
	        }
	        if (amount == null){
	        	amount = "";
	        }
	        if (price == null){
	        	price = "";
	        }
	        if (bankCode == null){
	        	bankCode = "";
	        }
	        if (bankname == null){
	        	bankname = "";
	        }
	        if (partyname == null){
	        	partyname = "";
	        }
	        if (partyId == null){
	        	partyId = "";
	        }
	        if (rate == null){
	        	rate = "";
	        }
	        if (roleLevel == null){
	        	roleLevel = "";
	        }
	        
	        if(itemKind == null) {
	        	itemKind = "";
	        }
	        
			// Building and sending the map is wrapped in a catch for all exceptions, so a failed
			// resource lookup or plugin call is printed instead of reaching the caller.
			try {   
	        String payCallbackURL = gameActivity.getString(GameApp.getApp().getUpdateResourceId("payCallbackURL", "string")); 
	        if (payCallbackURL == null || payCallbackURL.equals("") || payCallbackURL.equals("default"))
	            payCallbackURL = m_payCallbackURLForPay;
	        
			HashMap<String, String> extendData = new HashMap<String, String>();
			extendData.put("orderNo", orderNo);
			extendData.put("itemId", String.valueOf(serverId));
			extendData.put("itemName", productCode);
			extendData.put("itemNum", String.valueOf(amount));
			extendData.put("price", String.valueOf(price));
			extendData.put("serviceID", String.valueOf(bankCode));
			extendData.put("payType", bankname);
			extendData.put("roleName", partyname);
			extendData.put("roleID", partyId);
			extendData.put("rate", rate);
			extendData.put("roleLevel", roleLevel);
			
			extendData.put("userID", m_userIDForPay);
			extendData.put("accessToken", m_accessTokenForPay);
			extendData.put("payCallbackURL", payCallbackURL);
			extendData.put("authToken", m_authTokenForPay);
			extendData.put("openID", m_openIDForPay);
			extendData.put("appName", gameActivity.getString(GameApp.getApp().getUpdateResourceId("app_name", "string")));
			extendData.put("itemKind", itemKind);
	
			String platformSuffix = getPlatformID();
			if (platformSuffix.equals("ldad")){
				extendData.put("wechatId", "YOUR_WECHAT_APP_ID");
			}
			
			m_agentSDK.getIAPPlugin().payForProduct(extendData);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
										
		}
		
		return 0;
	}	
	
	/**
	 * Invalid JSON returns 0 and leaves the earlier values untouched. Otherwise both fields are
	 * cleared first and then read in order, so a missing "authToken" leaves both empty, while a
	 * missing "openid" (all lower case) keeps the new token. It always returns 0.
	 */
	public int SetValuesWithJsonStrParam(String jsonarg){
			JSONObject jo = null; 
			try 
			{  
	            jo = new JSONObject(jsonarg);  
			} catch (JSONException e) {  
	           e.printStackTrace();  
			}  
			if (jo == null){
				return 0;
			}
			m_authTokenForPay = "";
			m_openIDForPay = "";
			
			try {  
				m_authTokenForPay = jo.getString("authToken");
				m_openIDForPay = jo.getString("openid");
			} catch (JSONException e) {  
	           e.printStackTrace();  
			}  
	        return 0;
	}
	
	public int socialShareWithJsonParam(String arg) {
		// An empty string returns 0 without sharing; the call needs a non-null argument because
		// equals is called on it.
		if(arg.equals("")){
			return 0;
		}
		String shareType = "";
		String title = "";
		String subTitle = "";
		String content = ""; 
		String link = ""; 
		String picUrl = ""; 
		
		try{
			// All six keys are read in one try, so a missing key leaves it and every key after it
			// at its empty default.
			JSONObject jo = new JSONObject(arg);
			shareType = jo.getString("shareType");
			title = jo.getString("title");
			subTitle = jo.getString("subTitle");
			content = jo.getString("content");
			link = jo.getString("link");
			picUrl = jo.getString("picUrl");
		}catch (JSONException e) {  
	        e.printStackTrace();  
		}  
		if(shareType==null || shareType==""){
			shareType = "all";
		}
		if(title==null){
			title = "";
		}
		if(subTitle==null){
			subTitle = "";
		}
		if(content==null){
			content = "";
		}
		if(link==null){
			link = "";
		}
		if(picUrl==null){
			picUrl = "";
		}
		
		
		// Names are matched exactly and case-sensitively; any other value, such as "Twitter",
		// keeps the all-targets type.
		ShareType sharetype = ShareType.kShareTypeAll;
		if(shareType.equals("SinaWeibo")){
			sharetype = ShareType.kShareTypeSinaWeibo;
		}else if(shareType.equals("QQZone")){
			sharetype = ShareType.kShareTypeQQZone;
		}else if(shareType.equals("Weixin")){
			sharetype = ShareType.kShareTypeWeixin;
		}else if(shareType.equals("QQFriend")){
			sharetype = ShareType.kShareTypeQQFriend;
		}else if(shareType.equals("TecentWeibo")){
			sharetype = ShareType.kShareTypeTecentWeibo;
		}else if(shareType.equals("Renren")){
			sharetype = ShareType.kShareTypeRenren;
		}else if(shareType.equals("Yixin")){
			sharetype = ShareType.kShareTypeYixin;
		}else if(shareType.equals("LineForText")){
			sharetype = ShareType.kShareTypeLineForText;
		}else if(shareType.equals("LineForPic")){
			sharetype = ShareType.kShareTypeLineForPic;
		}else if(shareType.equals("FacebookForLink")){
			sharetype = ShareType.kShareTypeFacebookForLink;
		}else if(shareType.equals("FacebookForText")){
			sharetype = ShareType.kShareTypeFacebookForText;
		}else if(shareType.equals("FacebookForPic")){
			sharetype = ShareType.kShareTypeFacebookForPic;
		}
		
		// Sharing happens only if the share plugin supports the chosen type; the method returns 0
		// either way.
		if (m_agentSDK != null && m_agentSDK.getSharePlugin().isSupportFunction(sharetype) ) {
			HashMap<String, String> extendData = new HashMap<String, String>();
			extendData.put("title", title);
			extendData.put("subTitle", subTitle);
			extendData.put("content", content);
			extendData.put("link", link);
			extendData.put("picUrl", picUrl);
			m_agentSDK.getSharePlugin().share(sharetype, extendData);
		}
		return 0;
	}
	
	/**
	 * Iwan and Iwplay sessions get the gameID resource and "$" in front, so gameID "12" and
	 * session "abc" give "12$abc"; without an activity the fixed prefix "6$" is used. Other SDK
	 * types with login support return the plugin session unchanged.
	 */
	@Override
	public String getSessionId() {
		if (m_agentSDK == null) {
			return "";
		}
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			if (m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Iwan.ordinal() 
				|| m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Iwplay.ordinal()) {
				if (gameActivity != null) {
	                return gameActivity.getString(R.string.gameID) + "$" + m_agentSDK.getUserPlugin().getSessionId();
	            } else {
	                return "6$" + m_agentSDK.getUserPlugin().getSessionId();
	            }
			}
			else if (m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Qihoo360.ordinal()) {
		
				return m_agentSDK.getUserPlugin().getSessionId();
			} else if (m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Qihoo3602.ordinal()) {
				return m_agentSDK.getUserPlugin().getSessionId();
			}else {
				return m_agentSDK.getUserPlugin().getSessionId();
		    }
		} else {
			// Without login support every branch ends with an empty string.
			if (m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Qihoo360.ordinal()) {
				return "";
			} else if (m_agentSDK.getSDKType() == EnumSDKType.kSDKType_Qihoo3602.ordinal()) {
				return "";
			}
		}
		return "";
	}
	
	@Override
	public void guestRegister() {
		// Guest registration is gated on its own function flag, not on login support.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeGuestRegister)) {
			m_agentSDK.getUserPlugin().doGuestRegister(null);
		}
	}
	
	@Override
	public String getUserName() {
		// Returns an empty string when there is no agent or no login support; getUserID follows
		// the same rule.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().getUserName();
		}
		
		return "";
	}
	
	@Override
	public String getUserID() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().getUserID();
		}
		
		return "";
	}
	
	@Override
	public boolean hasPlatformCenter() {
		// The three has* methods only report plugin support; the matching enter* methods check the
		// same flags before opening anything.
		if (m_agentSDK != null) {
			return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter);
		}
		
		return false;
	}
	
	@Override
	public boolean hasPlatformForum(){
		if (m_agentSDK != null) {
			return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum);
		}
		
		return false;
	}
	
	@Override
	public boolean hasFeedback() {
		if (m_agentSDK != null) {
			return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback);
		}
		
		return false;
	}
	
	@Override
	public String getPlatformCenterName() {
		// The entry labels come from resources, not from the SDK. This call does not check
		// gameActivity for null, so it needs the constructor to have run first.
		return gameActivity.getString(GameApp.getApp().getUpdateResourceId("enterUserCenter", "string"));
	}
    
	@Override
	public String getPlatformForumName() {
		return gameActivity.getString(GameApp.getApp().getUpdateResourceId("enterBBS", "string"));
	}
	
	@Override
	public String getPlatformFeedbackName() {
		return gameActivity.getString(GameApp.getApp().getUpdateResourceId("enterFeedback", "string"));
	}
	
	@Override
	public void enterPlatformCenter() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter)) {
			m_agentSDK.getUserPlugin().enterPlatformCenter(null);
		}
	}
	
	@Override
	public void enterPlatformForum() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum)) {
			m_agentSDK.getUserPlugin().enterPlatformForum(null);
		}
	}
	
	@Override
	public void enterPlatformFeedback() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback)) {
			m_agentSDK.getUserPlugin().enterPlatformFeedback(null);
		}
	}
	
	@Override
	public String getPlatformID() {
		// Falls back to "aaaa" while no activity is stored. Callers compare the result with
		// equals, so the platform_suffix resource must resolve to a non-null string.
		String platformSuffix = "aaaa";
		if(gameActivity != null) {
			platformSuffix = gameActivity.getString(GameApp.getApp().getUpdateResourceId("platform_suffix", "string"));
		}
		return platformSuffix;
	}
	
	@Override
	public String getSubPlat(){
		// Defaults to "1" without an activity, and "1" is also the value that keeps InitSDK from
		// adding the realName entry.
		String subPlat = "1";
		if(gameActivity != null ){
			subPlat = gameActivity.getString(GameApp.getApp().getUpdateResourceId("ld_subplat", "string"));
		}
		return subPlat;
	}
	
	public String getChannelID() {
		// Defaults to "0" without an activity; otherwise it returns the same resource that InitSDK
		// sends as channelID.
		String channelID = "0";
		if(gameActivity != null) {
			channelID = gameActivity.getString(GameApp.getApp().getUpdateResourceId("channel_id", "string"));
		}
		return channelID;
	}
	@Override
	public void release() {
		// Releases the shared agent but keeps the reference, so later calls still find a non-null
		// agent.
		if (m_agentSDK != null) {
			m_agentSDK.release();
		}
	}
	
	@Override
	public void loginGameCallback() {
	}
	
	@Override
	public int getPlatformName() {
		int platformName = 0;
		if (gameActivity != null) {
			// Parses the resource as an integer, so "3" gives 3 and a non-numeric value throws
			// NumberFormatException; it returns 0 when there is no activity.
			platformName = Integer.valueOf(gameActivity.getString(GameApp.getApp().getUpdateResourceId("platform_typeindex", "string")));
		}
		return platformName;
	}
	
	@Override
	public void showPauseScreen() {
		
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowPauseScreen)) {
			m_agentSDK.getUserPlugin().showPauseScreen(null);
		}
	}
	
	@Override
	public boolean showExitScreen() {
		// Returns false whether or not the exit screen was shown, so callers cannot tell from the
		// result.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen)) {
			m_agentSDK.getUserPlugin().showExitScreen(null);
		}
		return false;
	}
	
	/**
	 * 进入客服中心
	 * 
	 * @param serviceName 区服名称
	 * @param roldId 用户id
	 * @param roleName 用户名称
	 */
	@Override
	public void enterService(String serviceName, String roldId, String roleName){
		// Sends the server name, role ID and role name under the keys serviceName, roleID and
		// roleName, only when the plugin supports the service centre.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterService)) {
			HashMap<String, String> extendData = new HashMap<String, String>();
			extendData.put("serviceName", serviceName);
			extendData.put("roleID", roldId);
			extendData.put("roleName", roleName);
			m_agentSDK.getUserPlugin().enterService(extendData);
		}
	}
	
	/**
	 * Caches the pay user ID, access token and callback URL for later purchases. Each value is
	 * replaced only when its key is present, so absent keys keep their earlier values. The
	 * anti-addiction query runs afterwards even if parsing failed, using the lower-case keys
	 * "userid" and "accesstoken".
	 */
	@Override
	public void setValues(String jsonarg) {
		
		JSONObject jo = null; 
		try {  
            jo = new JSONObject(jsonarg);  
            if (jo.has("userId")) {
                m_userIDForPay = jo.getString("userId");
                Log.d(TAG, "setValues: userID: " + m_userIDForPay);
			} 
            
            if (jo.has("accessToken")) {
                m_accessTokenForPay = jo.getString("accessToken");
                Log.d(TAG, "setValues: accessToken set");
			}
            
            if (jo.has("callbackURL")) {
            	m_payCallbackURLForPay = jo.getString("callbackURL");
                Log.d(TAG, "setValues: callbackURL: " + m_payCallbackURLForPay);
			}
          
		} catch (JSONException e) {  
           e.printStackTrace();  
		}  
		
		if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeAntiAddictionQuery)) {
			HashMap<String, String> extendData = new HashMap<String, String>();
            extendData.put("userid", m_userIDForPay);
            extendData.put("accesstoken", m_accessTokenForPay);
			m_agentSDK.getUserPlugin().doAntiAddictionQuery(extendData);
		}
	}
	
	
	@Override
	public boolean IsRealName() {
		
		// IsRealName, GetRealNameAge and OpenSdkRealName share this one function flag; without it
		// they return false or -1, or do nothing.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeIsRealName)) {
			return m_agentSDK.getUserPlugin().IsRealName();
		}
		
		return false;
	}
	
	@Override
	public int GetRealNameAge() {
		
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeIsRealName)) {
			return m_agentSDK.getUserPlugin().GetRealNameAge();
		}
		
		return -1;
	}
	
	@Override
	public void OpenSdkRealName() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeIsRealName)) {
			m_agentSDK.getUserPlugin().OpenSdkRealName();
		}
	}

	@Override
	public int GetSdkUserType() {
		// Returns 0 when login is unsupported; GetSdkUserName likewise returns an empty string in
		// that case.
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().GetSdkUserType();
		}
		return 0;
	}
	
	@Override
	public String GetSdkUserName() {
		if (m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			return m_agentSDK.getUserPlugin().getSdkUserName();
		}
		return "";
	}
	@Override
	public boolean IsSupportRealName() {
		// Uses the same check as the real-name methods, so a true result means those calls will
		// reach the plugin.
		return m_agentSDK != null && m_agentSDK.getUserPlugin() != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeIsRealName);
	}

	/**
	 * Called by InitSDK after the agent exists and before initSDK runs, so implementations can
	 * already use m_agentSDK or getSDKAgent.
	 */
	public abstract void SetSDKRelatedListener();
}
