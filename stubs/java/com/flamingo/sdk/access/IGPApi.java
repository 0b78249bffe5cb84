// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): the api the game calls.
package com.flamingo.sdk.access;

import android.app.Activity;

/**
 * Declares the SDK calls; LocalGPApi answers each observer argument on the main thread.
 */
public interface IGPApi {
    String getVersion();

    void setLogOpen(boolean open);

    void onCreate(Activity activity);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer);

    void login(Activity activity, IGPUserObsv observer);

    void reLogin(Activity activity, IGPUserObsv observer);

    void logout();

    boolean isLogin();

    String getLoginUin();

    String getLoginToken();

    void exit(IGPExitObsv observer);

    void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv observer);

    void queryCertInfo(IGPQueryCertInfoObsv observer);

    void openCertWindow(IGPOpenCertWindowObsv observer);

    void buy(GPSDKGamePayment payment, IGPPayObsv observer);
}
