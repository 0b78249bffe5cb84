/*
 * One code set covers init, login, account switch, logout, platform center, pause and exit,
 * real-name registration and anti-addiction age queries.
 */
package fendebex.framework.enumtype;

// Results of user actions (UserActionListener).
public enum UserActionResultCode {
	kUserInitSuccess,
	kUserInitFail,
	kLoginSuccess,
	kLoginGuestSuccess,
	kRealNameSuccess,
	kAccountSwitchSuccess,
	kAccountSwitchFail,
	kLoginNetworkError,
	kLoginFail,
	kLoginCancel,
	kLoginNoNeed,
	kLogoutSuccess,
	kLogoutFail,
	kPlatformCenterEnter,
	kExitAntiAddiction,
	kPauseGame,
	kExitGame,
	kAntiAddictionQueryNoUserData,
	kAntiAddictionQueryNotAdult,
	kAntiAddictionQueryAdult,
	kRealNameRegister
}
