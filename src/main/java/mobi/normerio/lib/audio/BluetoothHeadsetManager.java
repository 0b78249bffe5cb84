/*
 * Keeps call audio on a Bluetooth headset over SCO. listenForDevices registers a receiver on
 * VoiceManager's application context: it starts SCO when a headset connects, stops it when one
 * disconnects, and turns SCO routing on or off as the SCO audio state changes. stopListening
 * undoes all of this, and receiver_ is the only record of the registration. Without an adapter,
 * both methods return at once.
 */
package mobi.normerio.lib.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.zenviro.arcvoice.client.VoiceManager;

/**
 * Routes call audio to a Bluetooth headset while one is connected, following connects and
 * disconnects during the call.
 */
public class BluetoothHeadsetManager {
	private static final String TAG = "BluetoothHeadsetManager";

	/**
	 * Evaluated once when the class loads; later adapter changes are not seen.
	 */
	public static boolean hasBluetooth = detectBluetooth();

	private static BroadcastReceiver receiver_;

	// Read at registration, so it must not throw from the class initialiser
	private static boolean detectBluetooth() {
		try {
			return BluetoothAdapter.getDefaultAdapter() != null;
		} catch (RuntimeException e) {
			Log.w(TAG, "No Bluetooth adapter", e);
			return false;
		}
	}

	public static void listenForDevices(final AudioManager am) {
		if (!hasBluetooth) {
			return;
		}
		// The receiver captures am, so all routing during the call goes through the AudioManager
		// passed here.
		receiver_ = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
					// A missing extra counts as disconnected, so it stops SCO rather than starting
					// it.
					int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
					if (state == BluetoothProfile.STATE_CONNECTED) {
						am.startBluetoothSco();
					} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
						am.stopBluetoothSco();
					}
				} else {
					// Only the SCO audio action reaches this branch, since the filter registers
					// just two actions; a missing extra turns routing off.
					int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
					am.setBluetoothScoOn(scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		VoiceManager.INSTANCE.appLevelContext.registerReceiver(receiver_, filter);
		// Connects only when a headset is there; the SCO state broadcast then routes the audio
		am.startBluetoothSco();
	}

	public static void stopListening(AudioManager am) {
		if (receiver_ == null) {
			return;
		}
		VoiceManager.INSTANCE.appLevelContext.unregisterReceiver(receiver_);
		receiver_ = null;
		// Routing is switched off and SCO stopped even if no headset ever connected, so audio goes
		// back to the normal path.
		am.setBluetoothScoOn(false);
		am.stopBluetoothSco();
	}
}
