// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): events the SDK's own screens raise.
package com.flamingo.sdk.access;

public interface IGPSDKInnerEventObserver {
    void onSdkLogout();

    void onSdkSwitchAccount();
}
