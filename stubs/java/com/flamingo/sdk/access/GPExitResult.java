// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): exit dialog result; 1 exit the game, 6 dialog failed, 7 dialog closed.
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;
}
