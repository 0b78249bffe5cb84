/*
 * Installs a process-wide handler for uncaught exceptions that logs each crash and its direct
 * cause through FlurryAppManager. It then exits on SecurityException or passes the crash to the
 * handler that was active before. init must run first, because that is where the earlier handler
 * is stored.
 */
package com.tortatix.mini.kof97;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            FlurryAppManager.LogEventException("uncaught_exception_happen",ex);
            String name = ex.getClass().toString();
            FlurryAppManager.LogError(name, name,ex);
            if (ex.getCause() != null) {
                String c = ex.getCause().getClass().toString();
                FlurryAppManager.LogError(c, c,ex.getCause());
            }
        }
        // The exact class match means subclasses of SecurityException still reach the earlier
        // handler.
        if (ex != null && ex.getClass() == SecurityException.class) {
            FlurryAppManager.onKillUMProcess(GameApp.getApp());
            System.exit(0);
        } else {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
