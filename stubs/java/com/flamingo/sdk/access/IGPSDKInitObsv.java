// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): init result observer.
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult result);
}
