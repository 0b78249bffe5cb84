/*
 * Plugins inherit three protected fields and must supply a release method, a name and a version.
 * The activity stays null until setDefaultData is called.
 */
package fendebex.framework.protocol;

import android.app.Activity;

/**
 * Base of the user, payment and share plugins: the activity, debug flag and channel name they
 * share.
 */
public abstract class FendeBexProtocol {
	protected Activity 								_activity = null;								// activity 对象
	protected boolean  								_isDebugMode = false;							// 调试模式
	/**
	 * A plugin that never assigns this field keeps the placeholder text.
	 */
	protected String  								_channelName = "not known channel";				// 约定channel name

	/**
	 * The display flags belong to the agent; a plugin keeps only the activity.
	 */
	public void setDefaultData(Activity activity, boolean isLandScape, boolean isBgTransparent) {
		_activity = activity;
	}

	public void setDebugMode(boolean isDebug) {
		_isDebugMode = isDebug;
	}

	// 插件 释放
	public abstract void releaseData();

	public abstract String getPluginName();

	public abstract String getPluginVersion();
}
