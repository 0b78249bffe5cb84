/*
 * Ends the active session when a headset hook button is pressed. unregisterMediaButtons takes this
 * receiver off the AudioManager, naming it by a ComponentName built from the app-level context.
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zenviro.arcvoice.client.VoiceManager;

import mobi.normerio.lib.session.SessionManager;

/**
 * Media button receiver during a call: the headset button hangs up.
 */
public class HeadsetControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key press counts, so the release that follows every press is ignored.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			SessionManager.INSTANCE.stopSession();
		}
	}

	public static void unregisterMediaButtons(AudioManager am) {
		// The AudioManager drops a media button receiver by component, so this ComponentName has
		// to name the same class the receiver was registered under.
		am.unregisterMediaButtonEventReceiver(new ComponentName(VoiceManager.INSTANCE.appLevelContext, HeadsetControlReceiver.class));
	}
}
