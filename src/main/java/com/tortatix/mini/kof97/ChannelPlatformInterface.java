/*
 * Declares what a channel SDK adapter must provide: login, logout and account status queries,
 * entry points to the platform center, forum and feedback, real-name checks, purchase, submission
 * of role data and lifecycle hooks such as release and the exit screen. AbstractChannelPlatform
 * implements it without defining any of these methods, so each concrete adapter supplies them all.
 */
package com.tortatix.mini.kof97;

public interface ChannelPlatformInterface {

    public void changeAccount();
    public boolean isLogined();
    public boolean isGuest();

    public void doLogin();

    public String getSessionId();
    public String getPlatformID();
    public String getUserName();
    public String getUserID();
    public int getPlatformName();
    public String getSubPlat();
    public void logoutPlatform();

    public void loginQQ();
    public void loginWeiXin();
    public void enterPlatformForum();
    public void enterPlatformCenter();
    public void enterPlatformFeedback();

    public String getPlatformCenterName();
    public String getPlatformForumName();
    public String getPlatformFeedbackName();
    public void guestRegister();

    public int GetRealNameAge();
    public boolean IsRealName();
    public boolean IsSupportRealName();
    public void OpenSdkRealName();

    public int GetSdkUserType();
    public String GetSdkUserName();

    public boolean hasPlatformCenter();
    public boolean hasPlatformForum();
    public boolean hasFeedback();
    
    public void login();
    public void loginGameCallback();
    public boolean showExitScreen();
    public void showPauseScreen();
    /**
     * FEATURE_SWITCH_ACCOUNT and FEATURE_LIANXIKEFU are the feature codes defined in
     * ChannelPlatformConstant.
     */
    public boolean supportFeature(int feature);
    
    public void release();
    public void submitExtendDataToSDK(int roleId, String roleName,
            int roleLevel, int zoneId, String zoneName);
    public void submitExtendJsonDataToSDK(String data);
    /**
     * Takes both an int money and a float price alongside a gold amount; the meaning of the
     * returned int is left to each implementation.
     */
    public int purchase(String transactionId, int money, String orderId, int currency,
            float price, int gold, String name, String description, String url, String planType);
    public void postinitializeGame();

    public void enterService(String serverId, String roleId, String rolename);
    public void setValues(String values);
    public void OnServerDealComplet(String orderid);
    
}
