// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): payment observer.
package com.flamingo.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult result);
}
