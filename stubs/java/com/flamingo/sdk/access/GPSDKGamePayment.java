// Stand-in for the channel sign-in and billing SDK (outside code, not rebuilt): a payment request.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mPaymentDes;
    public String mItemName;
    public float mItemPrice;
    public int mItemCount;
    public Activity mCurrentActivity;
    public String mSerialNumber;
    public String mItemId;
    public String mServerId;
    public String mServerName;
    public String mPlayerId;
    public String mPlayerNickName;
    public float mRate;
    public String mReserved;
}
