/*
 * Outcome codes for payments, also used to report the payment plugin's initialisation.
 */
package fendebex.framework.enumtype;

// Payment results (PayResultListener).
public enum PayResultCode {
	kPaySuccess,
	kPayFail,
	kPayCancel,
	kPayOrderSuccess,
	kPayOrderFail,
	kPayAsynSmsSent,
	kPayRequestSubmitted,
	kPayNetworkError,
	kPayProductionInforIncomplete,
	kPayInitSuccess,
	kPayInitFail
}
