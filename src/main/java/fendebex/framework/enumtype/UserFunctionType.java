/*
 * Each constant names a user plugin feature that may or may not be supported, from login and guest
 * registration to forum, feedback and service screens.
 */
package fendebex.framework.enumtype;

// Optional user-plugin functions (FendeBexUser.isSupportFunction).
public enum UserFunctionType {
	kUserFuncTypeLogIn,
	kUserFuncTypeGuestRegister,
	kUserFuncTypeIsRealName,
	kUserFuncTypeAntiAddictionQuery,
	kUserFuncTypeFloatWnd,
	kUserFuncTypeShowPauseScreen,
	kUserFuncTypeShowExitScreen,
	kUserFuncTypeEnterPlatformCenter,
	kUserFuncTypeEnterForum,
	kUserFuncTypeFeedback,
	kUserFuncTypeEnterService
}
