// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): real-name query result; 0 ok.
package com.flamingo.sdk.access;

public class GPQueryCertResult {
    public int mErrCode;
}
