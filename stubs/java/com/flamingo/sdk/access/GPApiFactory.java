// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): hands out the one api
// instance; the asynchronous form delivers it on the main thread.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GPApiFactory {
    private static final IGPApi sApi = new LocalGPApi();

    public static IGPApi getGPApi() {
        return sApi;
    }

    public static void getGPApiForMarshmellow(Activity activity, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(sApi);
            }
        });
    }
}
