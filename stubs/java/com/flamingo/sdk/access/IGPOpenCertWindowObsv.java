// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): real-name window observer.
package com.flamingo.sdk.access;

public interface IGPOpenCertWindowObsv {
    void onOpenCertWindowFinish(GPOpenCertWindowResult result);
}
