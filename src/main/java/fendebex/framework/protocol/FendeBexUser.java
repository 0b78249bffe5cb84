/*
 * Holds the current user's login state for a channel plugin and declares the user operations that
 * each channel subclass must provide. The login flag gates three getters: getSessionId, getUserID
 * and getUserName return their stored value only while _isLogin is true, and otherwise return the
 * empty string. The setters are final, so subclasses store these values through this class and
 * cannot redefine them. The user action listener and the exit callback are kept here for
 * subclasses to read. The string constants are the keys expected in the extraInfo maps passed to
 * these methods.
 */
package fendebex.framework.protocol;

import android.view.KeyEvent;

import java.util.HashMap;

import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.listener.ExitGameCallBack;
import fendebex.framework.listener.UserActionListener;

// sdk user action plugin adapter 
public abstract class FendeBexUser extends FendeBexProtocol {
	// ------------------------------  base 
    protected boolean _isLogin = false;
    /**
     * These fields are public, so they can be written directly. _strCurUserName has no setter here
     * and can only be changed that way, but its getter still applies the login check.
     */
    public String _strCurUserID = "";
    public String _strCurUserName = "";
    public String _strSessionID = "";
    /**
     * releaseData clears this flag, and nothing else in this class sets it.
     */
    public boolean _isOpenedFloatWnd = false;
    
    /**
     * Both references stay null until their setters run, so anything that reads them back must
     * null-check, as PluginAgent does before reporting a logout.
     */
    protected UserActionListener _lisenerUserAct = null;
    protected ExitGameCallBack _exitGameCallBack = null;
    
    /**
     * Only the two flags are reset. The IDs, name, session and both callbacks keep their values,
     * and the getters hide those values until SetLoginState(true) is called again.
     */
    public void releaseData() {
    	SetLoginState(false);
    	_isOpenedFloatWnd = false;
    }
    
    /**
     * Flipping this flag alone decides whether the three gated getters return stored values or the
     * empty string.
     */
    public final void SetLoginState(boolean isLogin) {
        _isLogin = isLogin;
    }
    
    public boolean isLogined() {
        return _isLogin;
    }
    
    /**
     * Example: with _strSessionID "abc" and _isLogin false, this returns "", and after
     * SetLoginState(true) it returns "abc".
     */
    public String getSessionId() {
        if(_isLogin) {
            return _strSessionID;
        }
        
        return "";
    }
    
    /**
     * This does not touch the login flag, so a session set before login is not returned until the
     * flag is set to true.
     */
    public final void SetSessionId(String strSessionID) {
        _strSessionID = strSessionID;
    }
    
    public String getUserID() {
        if(_isLogin) {
            return _strCurUserID;
        }
                
        return "";
    }
    
    public final void SetUserID(String strUserID) {
        _strCurUserID = strUserID;
    }
    
    public String getUserName() {
        if(_isLogin) {
            return _strCurUserName;
        }
                
        return "";
    }
    
    
    // ----------------- Real name -----------------------------
    public int _age = 0;
    /**
     * No setter for _isRealName exists here. IsRealName returns the field whether or not the user
     * is logged in.
     */
    public boolean _isRealName = false;
    public boolean IsRealName() {        
        return _isRealName;
    }
    
    /**
     * Returns 0 until SetRealNameAge runs, and it is not gated by the login flag.
     */
    public int GetRealNameAge() {
        return _age; 
    }
    
    public void SetRealNameAge(int age) {
        _age = age; 
    }
    
    /**
     * _userType starts at 1 and is returned unchanged by GetSdkUserType. Its neighbours
     * _sdkUserName and _strCurServerName are returned or held as-is.
     */
    public int _userType = 1;
    public String _sdkUserName = "";
    public String _strCurServerName = "";
    public int GetSdkUserType() {
        return _userType;
    }
    
    public String getSdkUserName() {
        return _sdkUserName;
    }
    
    /**
     * Both default to no-ops, so the real-name calls do nothing unless a subclass overrides them.
     */
    public void CheckSdkRealName() {}
    public void OpenSdkRealName() {}
    
    // User register.
    public abstract void doGuestRegister(HashMap<String, String> params);
    /**
     * Each registration and query call gets its parameters as a string map that the subclass
     * interprets.
     */
    public abstract void doRealNameRegister(HashMap<String, String> params);
    public abstract void doAntiAddictionQuery(HashMap<String, String> params);
    
    /**
     * By default no user counts as a guest, and a subclass overrides this to report otherwise.
     */
    public boolean isGuest() {
        return false;
    }
    
    public final void setActionListener(UserActionListener listener) {
    	_lisenerUserAct = listener;
    }
    
    public final UserActionListener getActionListener() {
    	return _lisenerUserAct;
    }
    
    public final void setExitGameCallBack(ExitGameCallBack callback) {
    	_exitGameCallBack = callback;
    }
    
    public final ExitGameCallBack getExitGameCallBack() {
    	return _exitGameCallBack;
    }
    
    // ------------------------------ common interface -------------------------
    @Override
    public String getPluginName() {
        return "UserPlugin";
    }
	
	/**
	 * Returns false for every UserFunctionType, so a subclass must override this to advertise any
	 * optional feature.
	 */
	public boolean isSupportFunction(UserFunctionType funcType) {
		return false;
	}
	
	// send extra data to plugin api. if plugin not support will be ingored
	public void submitExtendDataToSDK(HashMap<String, String> extraInfo) {
	}
	
	// ----------------------------- module common function --------------------	
	public abstract void login(HashMap<String, String> extraInfo);
	
	public abstract void switchAccount(HashMap<String, String> extraInfo);

   public abstract void logout(HashMap<String, String> extraInfo);
    
    public abstract void openSDKFloatWnd(HashMap<String, String> extraInfo);
    
    public abstract void showExitScreen(HashMap<String, String> extraInfo);
    
    public abstract void showPauseScreen(HashMap<String, String> extraInfo);
    
    public abstract void enterPlatformCenter(HashMap<String, String> extraInfo);
    
    public abstract void enterPlatformForum(HashMap<String, String> extraInfo);
    
    public abstract void enterPlatformFeedback(HashMap<String, String> extraInfo);
    
    public abstract void enterService(HashMap<String, String> extraInfo);
    
    /**
     * The default shows nothing and returns false for every key event.
     */
    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent keyEvent, HashMap<String, String> extraInfo) {
        return false;
    }
    
    
    // ----------------------- extra key/value  -----------------------
    public static final String _userkey_type = "type";
    
    /**
     * These are the values stored under _userkey_gameFlowType to name the game stage being
     * reported.
     */
    public static final String _c_userkey_gameFlowType_LoginGame = "loginGame";
    public static final String _c_userkey_gameFlowType_CreateRole = "createRole";
    public static final String _c_userkey_gameFlowType_enterWorld = "enterWorld";
    public static final String _c_userkey_gameFlowType_OnLogout = "onlogout";
    public static final String _c_userkey_gameFlowType_OnStop = "onstop";
    public static final String _c_userkey_gameFlowType_ExitGame = "exitGame";
    public static final String _c_userkey_gameFlowType_UpgradeLevel = "upgradeLevel";
    public static final String _c_userkey_gameFlowType_UpgradeLevelTo = "upgradeLevelTo";
    public static final String _c_userkey_gameFlowType_timeTick = "timeTick";
    
    public static final String _userkey_loginType = "loginType";
    
	/**
	 * From here on, the keys are the field names that callers place in extraInfo maps, for example
	 * the userid and accesstoken pair.
	 */
	public static final String _userkey_userid = "userid";
	public static final String _userkey_accesstoken = "accesstoken";
	
	public static final String _userkey_serviceName = "serviceName";
	public static final String _userkey_zoneID = "zoneID";
	public static final String _userkey_zoneName = "zoneName";
	
	public static final String _userkey_roleID = "roleID";
	public static final String _userkey_roleName = "roleName";
	public static final String _userkey_professionid = "professionid";
	public static final String _userkey_roleLevel = "roleLevel";
	public static final String _userkey_vip = "vip";
	
	/**
	 * The value for this key is one of the _c_userkey_gameFlowType_ strings declared above.
	 */
	public static final String _userkey_gameFlowType = "gameFlowType";
	
	public static final String _userkey_newAccount = "newAccount";
    
	public static final String _userkey_roleExp = "roleExp";
	public static final String _userkey_vipLevel = "vipLevel";
	public static final String _userkey_vipExp = "vipExp";
	public static final String _userkey_roleCreateTime = "roleCreateTime";
	public static final String _userkey_power = "power";
	public static final String _userkey_balance = "balance";
	public static final String _userkey_onlineTime = "onlineTime";
	public static final String _userkey_lastLogoutTime = "lastLogoutTime";
	public static final String _userkey_partyid = "partyid";
	public static final String _userkey_partyname = "partyname";
	public static final String _userkey_partyroleid = "partyroleid";
	public static final String _userkey_partyrolename = "partyrolename";
	 
	public static final String _userkey_firstCurrency = "firstCurrency";
	public static final String _userkey_secondCurrency = "secondCurrency";
	public static final String _userkey_extra = "extra";
	
    public static final String _userkey_professionroleid = "professionroleid";
    public static final String _userkey_professionrolename = "professionrolename";
    public static final String _userkey_profession    = "profession";
    
    public static final String _userkey_loginTime   = "loginTime";
    public static final String _userkey_fightpower  = "fightpower";
    public static final String _userkey_gender      = "gender";
    public static final String _userkey_friendlist  = "friendlist";
    public static final String _userkey_ranking     = "ranking";
    public static final String _userkey_roleFactionName = "factionName";
    public static final String _userkey_guid        = "guid";
    public static final String _userkey_sex         = "sex";
    
    public static final String _userkey_money	 = "money";
    public static final String _userkey_lastScene	 = "lastScene";
    public static final String _userkey_lastOperation	 = "lastOperation";
    public static final String _userkey_msgType	 = "msgType";
    public static final String _userkey_expSum	 = "expSum";
    public static final String _userkey_moneySum	 = "moneySum";
	}
