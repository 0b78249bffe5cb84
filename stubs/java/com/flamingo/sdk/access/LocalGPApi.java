// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): a local account
// service. Init succeeds; login needs a network and gives the remembered account (a new one on the
// first login and on reLogin) with a fresh token; the exit dialog answers as a user who confirms; the
// real-name query answers "not certified" and the real-name window "cancelled"; player-info uploads
// succeed and the last one is kept; buy answers unpaid (cancelled, or not logged in) unless a test
// has called setPayAccepted(true). Every answer arrives on the main thread, like the SDK's dialogs.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class LocalGPApi implements IGPApi {
    private static boolean sPayAccepted = false;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mAccountSeq = 0;
    private String mUin = null;
    private String mToken = null;
    private boolean mLogin = false;
    public GPSDKPlayerInfo mLastPlayerInfo = null;
    public GPSDKGamePayment mLastPayment = null;

    /** For tests only: makes buy answer paid (true) or unpaid (false). */
    public static void setPayAccepted(boolean accepted) {
        sPayAccepted = accepted;
    }

    @Override
    public String getVersion() {
        return "local-1.0";
    }

    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    // No SDK screen runs here, so no inner event is ever raised.
    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
    }

    @Override
    public void initSdk(Activity activity, String appId, String appKey, final IGPSDKInitObsv observer) {
        final GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitFinish(result);
            }
        });
    }

    @Override
    public void login(Activity activity, IGPUserObsv observer) {
        signIn(activity, observer, mUin == null);
    }

    @Override
    public void reLogin(Activity activity, IGPUserObsv observer) {
        mLogin = false;
        signIn(activity, observer, true);
    }

    private void signIn(Activity activity, final IGPUserObsv observer, boolean newAccount) {
        final GPUserResult result = new GPUserResult();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            result.mErrCode = 1;
        } else {
            if (newAccount) {
                mAccountSeq++;
                mUin = String.valueOf(10000 + mAccountSeq);
            }
            mToken = UUID.randomUUID().toString();
            mLogin = true;
            result.mErrCode = 0;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFinish(result);
            }
        });
    }

    @Override
    public void logout() {
        mLogin = false;
        mToken = null;
    }

    @Override
    public boolean isLogin() {
        return mLogin;
    }

    @Override
    public String getLoginUin() {
        return mLogin ? mUin : null;
    }

    @Override
    public String getLoginToken() {
        return mLogin ? mToken : null;
    }

    @Override
    public void exit(final IGPExitObsv observer) {
        final GPExitResult result = new GPExitResult();
        result.mResultCode = 1;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onExitFinish(result);
            }
        });
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, final IGPUploadPlayerInfoObsv observer) {
        mLastPlayerInfo = playerInfo;
        final GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
        result.mResultCode = 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onUploadFinish(result);
            }
        });
    }

    @Override
    public void queryCertInfo(final IGPQueryCertInfoObsv observer) {
        final GPQueryCertResult result = new GPQueryCertResult();
        final GPQueryCertInfo info = new GPQueryCertInfo();
        result.mErrCode = 0;
        info.mHasCertified = false;
        info.mAge = 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onQueryCertInfoFinish(result, info);
            }
        });
    }

    @Override
    public void openCertWindow(final IGPOpenCertWindowObsv observer) {
        final GPOpenCertWindowResult result = new GPOpenCertWindowResult();
        result.mErrCode = mLogin ? 1 : 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onOpenCertWindowFinish(result);
            }
        });
    }

    @Override
    public void buy(GPSDKGamePayment payment, final IGPPayObsv observer) {
        mLastPayment = payment;
        final GPPayResult result = new GPPayResult();
        result.mErrCode = !mLogin ? -1 : (sPayAccepted ? 0 : 4);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onPayFinish(result);
            }
        });
    }
}
