// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): real-name window result; 0 failed, 1 cancelled, 2 certified.
package com.flamingo.sdk.access;

public class GPOpenCertWindowResult {
    public int mErrCode;
}
