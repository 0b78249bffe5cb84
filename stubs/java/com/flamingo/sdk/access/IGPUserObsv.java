// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): login result observer.
package com.flamingo.sdk.access;

public interface IGPUserObsv {
    void onFinish(GPUserResult result);
}
