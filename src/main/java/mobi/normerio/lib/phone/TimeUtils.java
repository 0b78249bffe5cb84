/*
 * Sleeps for a set wall-clock time, however often it is interrupted.
 */
package mobi.normerio.lib.phone;

public class TimeUtils {

    /**
     * Sleeps the full wall-clock time; an interrupt does not cut it short but is kept set.
     */
    public static void realTimeSleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        boolean interrupted = false;
        // The remaining time is recomputed after each wakeup, so an early return just sleeps the
        // rest.
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }
}
