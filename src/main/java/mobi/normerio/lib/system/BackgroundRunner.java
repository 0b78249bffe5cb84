/*
 * Two static executors share one daemon thread factory. A cached pool runs tasks at once, and a
 * single-thread scheduler only times each delay before passing the task to that pool. Because the
 * threads are daemons, they do not keep the JVM alive.
 */
package mobi.normerio.lib.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the caller's thread, at once or after a delay; never on the main thread.
 */
public class BackgroundRunner {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Every thread gets the same name, so pool and timer threads look alike in thread
            // dumps.
            Thread t = new Thread(r, "BackgroundRunner");
            t.setDaemon(true);
            return t;
        }
    };
    /**
     * The cached pool starts a new thread when none is idle, so a task never waits behind a
     * running one.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(threadFactory);

    public static void run(Runnable task) {
        executor.execute(task);
    }

    /**
     * The timer thread only hands the task on, so a slow task delays no other.
     */
    public static void runWithDelay(final Runnable task, long delayMs) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
