/*
 * Reports whether the telephony call state is anything but idle, reading it from TelephonyManager
 * through the application context held by VoiceManager.
 */
package mobi.normerio.lib.session;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenviro.arcvoice.client.VoiceManager;

/**
 * Whether the phone itself is in a call (ringing or off hook).
 */
class PhoneHookState {

	boolean isPhoneBeingUsed() {
		TelephonyManager tm = (TelephonyManager) VoiceManager.INSTANCE.appLevelContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
