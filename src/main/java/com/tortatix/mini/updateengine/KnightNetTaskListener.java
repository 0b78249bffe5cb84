/*
 * KnightAsyncHttpGetTask calls exactly one of these per request, on the UI thread, and ignores
 * what getResult returns.
 */
package com.tortatix.mini.updateengine;

/**
 * 网络请求的回调: 成功时把返回的内容交给 getResult, 失败时调用 onNetInterrupt
 */
public interface KnightNetTaskListener {

    void onNetInterrupt();

    String getResult(String strResult);
}
