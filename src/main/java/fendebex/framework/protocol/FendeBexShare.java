/*
 * Share plugin base. Because setResultListener is final, every subclass reports through the one
 * _listenerShareResult field; releaseData does nothing, and the plugin name is "SharePlugin"
 * unless a subclass overrides it.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.listener.ShareResultListener;

/**
 * Share plugin base: subclasses implement share, and results go to the ShareResultListener set
 * here.
 */
public abstract class FendeBexShare extends FendeBexProtocol {

	/**
	 * Null until setResultListener runs, so a subclass must check it before reporting.
	 */
	protected ShareResultListener 				_listenerShareResult = null;						// 分享结果 回调监听器

	public final void setResultListener(ShareResultListener listener) {
		_listenerShareResult = listener;
	}

	/** 接口 ：分享
	 */
	public abstract void share(ShareType shareType, HashMap<String, String> extraInfo);

	// 分享 插件 释放
	public void releaseData() {
	}

	@Override
	public String getPluginName() {
		return "SharePlugin";
	}

	/**
	 * The base class reports every ShareType as unsupported, like the agent and user bases.
	 */
	public boolean isSupportFunction(ShareType shareType) {
		return false;
	}
}
