// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): payment result; 0 paid, -1 not logged in, 4 cancelled by the user (other codes: see the plugin).
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    @Override
    public String toString() {
        return "GPPayResult{mErrCode=" + mErrCode + "}";
    }
}
