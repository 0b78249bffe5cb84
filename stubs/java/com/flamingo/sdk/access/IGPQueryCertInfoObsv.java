// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): real-name query observer.
package com.flamingo.sdk.access;

public interface IGPQueryCertInfoObsv {
    void onQueryCertInfoFinish(GPQueryCertResult result, GPQueryCertInfo certInfo);
}
