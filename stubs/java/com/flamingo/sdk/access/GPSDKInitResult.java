// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): init result; 0 success, 1 network error, 2 config error, 3 game needs update.
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;
}
