// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): the player's real-name state.
package com.flamingo.sdk.access;

public class GPQueryCertInfo {
    public boolean mHasCertified;
    public int mAge;
}
