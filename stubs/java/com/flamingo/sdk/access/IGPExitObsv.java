// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): exit dialog observer.
package com.flamingo.sdk.access;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult result);
}
