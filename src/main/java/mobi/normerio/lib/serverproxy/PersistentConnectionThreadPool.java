/*
 * Runs one reconnect loop on BackgroundRunner. The Runnable connects, and when connect returns or
 * throws it checks ControlRxTx's enabled flag. If enabled it schedules itself again after 3 s,
 * otherwise it clears active. stayConnected starts the loop only when active is false, so there is
 * never more than one.
 */
package mobi.normerio.lib.serverproxy;

import android.util.Log;

import mobi.normerio.lib.net.ControlRxTx;
import mobi.normerio.lib.system.BackgroundRunner;

/**
 * Keeps the control connection up while ControlRxTx is enabled, reconnecting after a pause
 * whenever it drops or cannot be made.
 */
public enum PersistentConnectionThreadPool {
    INSTANCE;

    private static final String TAG = "PersistentConnection";
    private static final long RECONNECT_DELAY_MS = 3000;

    /**
     * Guarded by the enum's monitor. True from stayConnected until the loop ends.
     */
    private boolean active = false;

    private final Runnable connection = new Runnable() {
        @Override
        public void run() {
            try {
                ControlRxTx.getInstance().connect();
            } catch (Exception e) {
                Log.w(TAG, "control connection: " + e);
            }
            // Uses the same lock as stayConnected. A concurrent call either finds the loop still
            // active and rescheduled, or sees active false and starts a new one.
            synchronized (PersistentConnectionThreadPool.this) {
                if (ControlRxTx.getInstance().isRunningEnabled()) {
                    // this is the Runnable, so the same loop goes on.
                    BackgroundRunner.runWithDelay(this, RECONNECT_DELAY_MS);
                } else {
                    active = false;
                }
            }
        }
    };

    /**
     * Returns at once; the connection runs on a background thread, one at a time.
     */
    public synchronized void stayConnected() {
        // A call while the loop runs does nothing.
        if (!active) {
            active = true;
            BackgroundRunner.run(connection);
        }
    }
}
