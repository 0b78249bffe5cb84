// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): player-info upload observer.
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(GPUploadPlayerInfoResult result);
}
