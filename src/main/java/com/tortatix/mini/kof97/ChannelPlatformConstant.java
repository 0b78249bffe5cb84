/*
 * Holds integer codes for channel SDKs, login and payment outcomes and optional features, plus
 * compile-time build flags.
 */
package com.tortatix.mini.kof97;

public class ChannelPlatformConstant {
	public final static int SDK_NONE = 0;
	public final static int SDK_91 = 1;
	public final static int SDK_UC = 2;
	public final static int SDK_QH = 3;
	public final static int SDK_DJ = 4;
	public final static int SDK_XM = 5;
	public final static int SDK_DK = 6;
	public final static int SDK_TIGER = 7;
	public final static int SDK_CK = 8;
	/**
	 * Both aliases resolve to 8, so these channels cannot be told apart by their code.
	 */
	public final static int SDK_CK_LENOVO = SDK_CK;
	public final static int SDK_CK_GFAN = SDK_CK;
	public final static int SDK_NEARME = 9;
	public final static int SDK_WDJ = 10;
	public final static int SDK_ANZHI = 11;
	public final static int SDK_YYH = 12;

	public final static int LOGIN_STATUS_SUCCESS = 0;
	public final static int LOGIN_STATUS_GUEST_SUCCESS = 1;

	public final static int LOGIN_STATUS_ERROR = 2;
	public final static int LOGIN_STATUS_LOGOUT = 3;

	/**
	 * Payment codes start at 3, so PAY_STATUS_SUCCESS equals LOGIN_STATUS_LOGOUT; callers must
	 * know which kind of status they hold.
	 */
	public final static int PAY_STATUS_SUCCESS = 3;
	public final static int PAY_STATUS_SUBMITTED = 4;
	public final static int PAY_STATUS_ERROE = 5;

	public final static int FEATURE_SWITCH_ACCOUNT = 1;
	public final static int FEATURE_LIANXIKEFU = 2;

	public final static int AUTO_LOGIN = 256;

	/**
	 * These static final booleans are inlined at compile time, so changing one means recompiling
	 * the classes that read it.
	 */
	public static final boolean DEBUG_MODE = false;
	public static final boolean IS_BG_TRANSPARENT = false;
	public static final boolean IS_LANDSCAPE = true;
}
