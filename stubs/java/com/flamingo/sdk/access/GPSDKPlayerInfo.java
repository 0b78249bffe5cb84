// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): player info the game reports; mType 100 normal report, 102 after a role is created.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mBalance;
    public String mGameVipLevel;
    public String mPartyName;
    public int mType;
}
