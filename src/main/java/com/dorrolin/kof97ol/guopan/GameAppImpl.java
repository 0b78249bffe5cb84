/*
 * Binds the game activity to a channel SDK through a MyPlatform that is created late, and forwards
 * Android lifecycle, activity-result, intent and permission events to the platform's SDK agent.
 * Each forward runs only when the platform and agent exist and the agent reports support for that
 * function. The platform is created only after a network check: CheckAndShowNetworkDialog builds
 * it and hands it to JniProxy, and initializeSDK stops it from being built twice. Purchase,
 * settings, share and role-data calls go to the platform, or give 0 when it is absent. onPause,
 * onStop and onResume share m_parentOnPause and the static s_isInSDKRun flag, so the engine pause
 * can move from onPause to onStop.
 */
package com.dorrolin.kof97ol.guopan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.JniProxy;

import java.util.HashMap;
import java.util.List;

import fendebex.framework.enumtype.AgentFuncType;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public abstract class GameAppImpl extends GameApp {

    /**
     * Cleared in onStop when the app's process is no longer in the foreground; onResume then shows
     * the game's pause screen once and sets it back to true.
     */
    protected boolean isAppActived = true;
    protected MyPlatform m_platform = null;
    /**
     * True only when onPause took the parentPause() path; onStop then pauses Cocos2d-x, the
     * renderer and the GL view itself, and onResume clears the flag when the agent supports
     * kAgentFuncTypeGameWillNotShowInSDKRun.
     */
    private boolean m_parentOnPause = false;

    public GameAppImpl() {
        // Set in the constructor, before any lifecycle callback, so initializeSDK takes the
        // network-check path and the platform is built only after that check passes.
        delayInitSDk = true;
    }

    @Override
    protected void CheckAndShowNetworkDialog() {
        // With delayInitSDk set, passing the check is what creates the platform; without it, the
        // game starts here only if the app reports its start conditions are met. A failed check
        // sends SDK_NET_FAIL to the UI and builds nothing.
        if (GameApp.checkNetwork(this)) {
            getApp().setCheckNetworkOKFlag(true);
            if (delayInitSDk) {
                m_platform = new MyPlatform(this);
                JniProxy.initialize(this, m_platform);
            } else {
                if (getApp().isMeetStartGameCondition()) {
                    getApp().startGame();
                }
            }
        } else {
            getApp().SendGameUIMessage(SDK_NET_FAIL);
        }
    }

    /**
     * Ends the process in a fixed order: the tracking process is killed, JniProxy is released, the
     * activity finishes, then System.exit(0) runs.
     */
    DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FlurryAppManager.onKillUMProcess(getApp());
            JniProxy.release();
            getApp().finish();
            System.exit(0);
        }
    };

    /**
     * Retries the network check, so each such answer runs CheckAndShowNetworkDialog again and
     * creates the platform if the network is now up.
     */
    DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GameAppImpl.this.CheckAndShowNetworkDialog();
        }
    };

    @Override
    protected void initializeSDK() {

        FlurryAppManager.log("GAI_initializeSDK");

        // Only a null platform leads to creation; once one exists, later calls only log, so this
        // method initializes the SDK at most once.
        if (null == m_platform) {

            if (delayInitSDk) {
                FlurryAppManager.log("GAI_initializeSDK 1");

                CheckAndShowNetworkDialog();
            } else {
                FlurryAppManager.log("GAI_initializeSDK 2");

                m_platform = new MyPlatform(this);
                JniProxy.initialize(this, m_platform);
            }
        } else {
            FlurryAppManager.log("GAI_initializeSDK 3");

        }
    }

    @Override
    protected Class<?> getUpdateResourceClass() {
        try {
            // For an application package named a.b this loads a.b.R by reflection; if no such
            // class exists, the stack trace is printed and null is returned.
            return Class.forName(getPackageName() + ".R");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void submitExtendDataToSDK(String roleId, String roleName, String roleLevel, String zoneId,
                                         String zoneName, String msgType, String loginType, String gameFlowType) {
        if (m_platform != null) {
            m_platform.submitExtendDataToSDK(roleId, roleName, roleLevel, zoneId, zoneName, msgType, loginType, gameFlowType);
        }
    }

    @Override
    protected int purchaseWithJsonStrParam(String jsonStrParam) {
        // The three JSON-string forwarders return the platform's result, or 0 when no platform
        // exists yet, for example when a purchase is requested before the network check has
        // passed.
        if (m_platform != null) {
            return m_platform.purchaseWithJsonStrParam(jsonStrParam);
        }
        return 0;
    }

    @Override
    protected int SetValuesWithJsonStrParam(String jsonStrParam) {
        if (m_platform != null) {
            return m_platform.SetValuesWithJsonStrParam(jsonStrParam);
        }
        return 0;
    }

    @Override
    protected int socialShareWithJsonParam(String jsonParam) {
        if (m_platform != null) {
            return m_platform.socialShareWithJsonParam(jsonParam);
        }
        return 0;
    }

    @Override
    protected void showGameExitScreenWithJsonParam(String jsonParam) {
        // The JSON parameter is ignored here and in exitGameWithJsonParam; both only post a UI
        // message to the game app.
        getApp().SendGameUIMessage(SHOW_EXIT_SCREEN);
    }

    @Override
    protected void exitGameWithJsonParam(String jsonParam) {
        getApp().SendGameUIMessage(EXIT_Game);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStartHandle)) {
            m_platform.getSDKAgent().onStartHandle(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnResumeHandle)) {
            m_platform.getSDKAgent().onResumeHandle(null);
        }

        if (!isAppActived) {
            JniProxy.showPauseScreen();
            isAppActived = true;
        }

        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {

            m_parentOnPause = false;
        }

    }

    @Override
    protected void onPause() {
        // While s_isInSDKRun is set and the agent supports kAgentFuncTypeGameWillNotShowInSDKRun,
        // parentPause() replaces super.onPause() and the flag records this for onStop. In every
        // other case the normal pause runs and the flag is cleared. The agent's onPauseHandle runs
        // afterwards in both branches.
        if (m_platform != null && ChannelPlatformInterfaceImpl.s_isInSDKRun && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {

            m_parentOnPause = true;
            parentPause();
        } else {
            m_parentOnPause = false;
            super.onPause();
        }
        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnPauseHandle)) {
            m_platform.getSDKAgent().onPauseHandle(null);
        }
    }

    @Override
    protected void onStop() {
        boolean willnotShowInSDKRun = (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun));

        // Completes the pause that onPause put off: the Cocos2d-x helper is paused, the renderer
        // is marked as in the background and the GL view is paused if present, all before
        // super.onStop().
        if (m_parentOnPause && willnotShowInSDKRun) {
            Cocos2dxHelper.onPause();
            Cocos2dxRenderer.SetInBackground(true);

            if (mGLView != null) {
                mGLView.onPause();
            }
        }

        super.onStop();

        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStopHandle)) {
            m_platform.getSDKAgent().onStopHandle(null);
        }

        if (!isAppOnFrontground()) {
            isAppActived = false;
        }

        // Clears s_isInSDKRun on stop when the agent supports that function, so the next onPause
        // without a new SDK run takes the normal path.
        if (willnotShowInSDKRun && m_platform != null) {
            ChannelPlatformInterfaceImpl.s_isInSDKRun = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnActivityResultHandle)) {
            m_platform.getSDKAgent().onActivityResultHandle(requestCode, resultCode, data, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnNewIntentHandle)) {
            m_platform.getSDKAgent().onNewIntentHandle(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (m_platform != null && m_platform.getSDKAgent() != null
                && m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnRestartHandle)) {
            // Unlike the other forwards, this calls the agent's onRestart() rather than a handle
            // method.
            m_platform.getSDKAgent().onRestart();
        }
    }

    /**
     * Scans the running processes for one whose name equals the application package and whose
     * importance is IMPORTANCE_FOREGROUND. A null process list or no match gives false, so a
     * process whose name has a suffix never counts.
     */
    public boolean isAppOnFrontground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (m_platform != null && m_platform.getSDKAgent() != null && m_platform.getSDKAgent()
                .isSupportFunction(AgentFuncType.kAgentFuncTypeonRequestPermissionsResultHandle)) {
            // The agent receives an empty extra-info map, not null.
            HashMap<String, String> extraInfo = new HashMap<String, String>();
            m_platform.getSDKAgent().onRequestPermissionsResultHandle(requestCode, permissions, grantResults,
                    extraInfo);
        }
    }
}
