// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): hands the game the SDK api.
package com.flamingo.sdk.access;

public interface Callback {
    void onCallBack(IGPApi api);
}
