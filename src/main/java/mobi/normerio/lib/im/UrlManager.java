/*
 * Keeps a queue of upload slots. addStorage fills it from the control connection's server replies,
 * and getStorage drains it. Both synchronise on the enum instance, so getStorage's wait is woken
 * by addStorage's notifyAll.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import java.util.LinkedList;

import mobi.normerio.lib.net.ControlRxTx;
import mobi.normerio.lib.wire.control.StorageRespS;

/**
 * Upload slots from the control server, fetched ahead so an upload rarely has to wait for one.
 */
public enum UrlManager {
    INSTANCE;

    private static final String TAG = "UrlManager";
    private static final long SLOT_WAIT_MS = 10000;
    /**
     * Guarded by the enum's monitor. Slots come out in the order they arrived.
     */
    private final LinkedList<StorageRespS.UrlPair> slots = new LinkedList<StorageRespS.UrlPair>();

    /**
     * Asks the server for count more slots and returns at once; offline the request is dropped.
     */
    public void requestStorage(int count) {
        ControlRxTx.getInstance().requestStorage(count);
    }

    public synchronized void addStorage(StorageRespS.UrlPair[] pairs) {
        if (pairs != null) {
            for (StorageRespS.UrlPair pair : pairs)
                slots.add(pair);
        }
        // Wakes waiters even when pairs is null. They check again and keep waiting if still empty.
        notifyAll();
    }

    /**
     * A fetched slot, else (if the server is reachable) one asked for now and waited for up to
     * 10 s; null when none came.
     */
    synchronized StorageRespS.UrlPair getStorage() {
        // Without server contact nothing is requested, and an empty queue returns null at once.
        if (slots.isEmpty() && ControlRxTx.getInstance().isServerContacted()) {
            requestStorage(1);
            long end = System.currentTimeMillis() + SLOT_WAIT_MS;
            // The remaining time is recomputed after each wakeup, because wait can return early.
            // Example: a wakeup at 4 s with nothing added leaves 6 s.
            for (long left = SLOT_WAIT_MS; slots.isEmpty() && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    // wait releases the monitor, so addStorage can run meanwhile.
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (slots.isEmpty())
            Log.w(TAG, "no storage slot");
        // poll returns null on an empty queue, otherwise the oldest slot.
        return slots.poll();
    }
}
