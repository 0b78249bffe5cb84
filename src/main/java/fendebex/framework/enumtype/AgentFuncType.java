/*
 * Each constant names one optional hook, and code that stores names or ordinals depends on both
 * staying as they are.
 */
package fendebex.framework.enumtype;

// Optional agent functions a game asks the agent about (FendeBexAgent.isSupportFunction).
public enum AgentFuncType {
	kAgentFuncTypeOnStartHandle,
	kAgentFuncTypeOnResumeHandle,
	kAgentFuncTypeOnPauseHandle,
	kAgentFuncTypeOnStopHandle,
	kAgentFuncTypeOnRestartHandle,
	kAgentFuncTypeOnNewIntentHandle,
	kAgentFuncTypeOnActivityResultHandle,
	kAgentFuncTypeonRequestPermissionsResultHandle,
	kAgentFuncTypeGameWillNotShowInSDKRun
}
