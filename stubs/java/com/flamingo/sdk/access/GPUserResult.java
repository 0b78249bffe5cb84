// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): login result; 0 success, 1 failed.
package com.flamingo.sdk.access;

public class GPUserResult {
    public int mErrCode;
}
