package mobi.normerio.lib.serverproxy;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.net.ControlRxTx;

/**
 * Keeps the control connection up while ControlRxTx is enabled, reconnecting after a pause
 * whenever it drops or cannot be made.
 */
public enum PersistentConnectionThreadPool {
    INSTANCE;

    private static final String TAG = "PersistentConnection";
    private static final long RECONNECT_DELAY_MS = 3000;

    private final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ControlRxTx-connection");
            t.setDaemon(true);
            return t;
        }
    });
    private boolean active = false;

    private final Runnable connection = new Runnable() {
        @Override
        public void run() {
            try {
                ControlRxTx.getInstance().connect();
            } catch (Exception e) {
                Log.w(TAG, "control connection: " + e);
            }
            synchronized (PersistentConnectionThreadPool.this) {
                if (ControlRxTx.getInstance().isRunningEnabled()) {
                    pool.schedule(this, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
                } else {
                    active = false;
                }
            }
        }
    };

    /**
     * Returns at once; the connection runs on the pool's thread.
     */
    public synchronized void stayConnected() {
        if (!active) {
            active = true;
            pool.execute(connection);
        }
    }
}
