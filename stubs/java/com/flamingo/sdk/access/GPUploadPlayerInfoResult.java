// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): player-info upload result; 0 ok.
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
    public int mResultCode;
}
