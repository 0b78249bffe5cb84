/*
 * Counts connectivity broadcasts in a shared static counter; each onReceive adds one, and readers
 * compare the value they saw last to notice a network change.
 */
package mobi.normerio.lib.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Counts network changes (android.net.conn.CONNECTIVITY_CHANGE); a running call redoes its socket
 * when the count moves.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	public static volatile int networkEvents = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		networkEvents++;
	}
}
