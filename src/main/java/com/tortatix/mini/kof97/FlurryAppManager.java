/*
 * Routes game analytics events and error logs to reporting hooks and to Bugly. Each LogEvent
 * variant first passes the raw name through flurryLogFile. While the first-install flag is set,
 * flurryLogFile reports each distinct name once more with a "One_" prefix. The name, with the
 * install suffix added, then goes to onUMEvent. That call uses the GameApp context when one exists
 * and otherwise JniProxy.currentActivity. The onUM and onMTJEvent hooks have empty bodies here, so
 * only InitBugly, log, logError and UploadLuaError reach a backend. All state is static: use_bugly
 * is set by InitBugly, and setIsFirstInstallGame should run before any event whose name should
 * carry the suffix.
 */
package com.tortatix.mini.kof97;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlurryAppManager {
    /**
     * Becomes true once InitBugly has started crash reporting; it gates every Bugly call below and
     * stops InitBugly from running a second time.
     */
    public static boolean use_bugly = false;
    /**
     * Not assigned in this class; when true, flurryLogFile, log and logError also send their
     * string to onMTJEvent.
     */
    public static boolean use_mtj = false;
    public static Context mtjContext;
    private static boolean _isFirstInstallGame = false;
    /**
     * Event names already reported with the "One_" prefix. It grows by one for each distinct name
     * seen while the first-install flag is set and is never cleared here.
     */
    private static ArrayList<String> onceArray = new ArrayList<String>();
    /**
     * Suffix added to every forwarded event name. It is either "" or "_FirstInstall", kept in step
     * with _isFirstInstallGame by setIsFirstInstallGame.
     */
    private static String FirstInstallTag = "";
    private static String TAG = "FlurryAppManager";

    public static String GetSuffixString() {
        return FirstInstallTag;
    }

    public static void InitUM(Context context, String s) {
    }

    public static void IniMTJ() {
    }

    public static void InitBugly() {
        if (!use_bugly) {
            Log.d(TAG, "FlurryAppManager InitBugly success");
            // The channel comes from a string resource named "channel", resolved by name, and is
            // attached to crash reports through the strategy.
            String channel = GameApp.getApp().getString(GameApp.getApp()
                    .getUpdateResourceId("channel", "string"));
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(GameApp.getApp());
            strategy.setAppChannel(channel);
            // The false argument leaves the crash SDK out of debug mode; use_bugly is set only
            // after this call returns without throwing.
            CrashReport.initCrashReport(GameApp.getApp(), "YOUR_BUGLY_APP_ID", false, strategy);
            use_bugly = true;
        }
    }

    /**
     * Example with the first-install flag set: "login" is sent once as "One_login", then on every
     * call as "login_FirstInstall". Exceptions are caught and printed, so analytics failures never
     * reach the caller.
     */
    public static void LogEvent(String s) {
        try {
            flurryLogFile(s);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString());
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void LogEvent(String s, String s1) {
        try {
            flurryLogFile(s);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString(), s1);
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString(), s1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The timed argument is not read; this takes the same path as LogEvent(String).
     */
    public static void LogEvent(final String event, final boolean timed) {
        try {
            flurryLogFile(event);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), event + GetSuffixString());
            } else {
                onUMEvent(JniProxy.currentActivity, event + GetSuffixString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void LogEvent(String s, Map<String, String> data) {
        try {
            flurryLogFile(s);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString(), data);
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString(), data);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The timed argument is not read; this behaves like LogEvent(String, Map).
     */
    public static void LogEvent(String s, Map<String, String> data, Boolean timed) {
        try {
            flurryLogFile(s);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString(), data);
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString(), data);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a one-entry map {param: value} and logs it. eventName must be non-null because equals
     * is called on it outside any try block.
     */
    public static void LogEvent(final String eventName, String param, final String value,
                                boolean timed) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(param, value);
        LogEvent(eventName, data);
        // For LUA_ERROR, the value also goes to logError, so it lands in the Bugly error log as
        // well as the event stream.
        if (eventName.equals("LUA_ERROR")) {
            logError(value);
        }

    }

    /**
     * Same path as LogEvent(String): one-shot handling, then the suffixed name sent to onUMEvent.
     */
    public static void LogCppEvent(String s) {
        try {
            flurryLogFile(s);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString());
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Skips flurryLogFile, so there is no "One_" report and no onMTJEvent call; path is sent as
     * the second onUMEvent argument.
     */
    public static void LogError(String s, String path, Throwable throwable) {
        try {
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), s + GetSuffixString(), path);
            } else {
                onUMEvent(JniProxy.currentActivity, s + GetSuffixString(), path);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void LogEventException(String s, Throwable e) {
        // A null throwable is ignored and nothing is reported.
        if (e == null) {
            return;
        }
        try {
            StackTraceElement stack[] = e.getStackTrace();
            // Uses the top stack frame. An empty stack trace throws here and is caught below, so
            // nothing is logged.
            StackTraceElement se = stack[0];
            String fileName = se.getFileName();
            int lineNumber = se.getLineNumber();
            String methodName = se.getMethodName();
            String className = se.getClassName();
            String msg = e.getMessage();
            String moreDetail = e.toString();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("description", s);
            map.put("file", fileName);
            // StackTraceElement gives a negative line number when none is known, so "line" may
            // hold "-1" or "-2".
            map.put("line", String.valueOf(lineNumber));
            map.put("classname", className);
            map.put("method", methodName);
            map.put("detail", msg);
            map.put("exTostring", moreDetail);
            // The map goes out twice: here with the suffix and one-shot handling, and again just
            // below under the bare "JAVA_EXCEPTION" name.
            LogEvent("JAVA_EXCEPTION", map);
            if (GameApp.getApp() != null) {
                onUMEvent(GameApp.getApp(), "JAVA_EXCEPTION", map);
            } else {
                onUMEvent(JniProxy.currentActivity, "JAVA_EXCEPTION", map);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static boolean isIsFirstInstallGame() {
        return _isFirstInstallGame;
    }

    /**
     * Example: true sets the suffix to "_FirstInstall", and false sets it to "". Clearing the flag
     * does not empty onceArray.
     */
    public static void setIsFirstInstallGame(boolean flag) {
        _isFirstInstallGame = flag;
        if (_isFirstInstallGame == true) {
            FirstInstallTag = "_FirstInstall";
        } else {
            FirstInstallTag = "";
        }
    }

    private static void flurryLogFile(String s) {
        // Null or empty names are skipped entirely, with no one-shot report and no onMTJEvent
        // call.
        if (s != null && !s.equals("")) {
            // The contains check is a linear scan of onceArray, so each distinct name gets its
            // "One_" event only once per process.
            if (_isFirstInstallGame && !onceArray.contains(s)) {
                onceArray.add(s);
                if (GameApp.getApp() != null) {
                    onUMEvent(GameApp.getApp(), "One_" + s);
                } else {
                    onUMEvent(JniProxy.currentActivity, "One_" + s);
                }
            }
            if (use_mtj) {
                onMTJEvent(s);
            }
        }
    }

    public static void onKillUMProcess(Context context) {
    }

    public static void onUMPause(Context context) {
    }

    public static void onUMResume(Context context) {
    }

    /**
     * Every LogEvent route ends in one of these onUMEvent overloads, which have empty bodies here.
     */
    public static void onUMEvent(Context context, String s) {
    }

    public static void onUMEvent(Context context, String s, String s1) {
    }

    public static void onUMEvent(Context context, String s, Map<String, String> map) {
    }

    public static void onUMTrack(final Context context, final String eventName,
                                 final String label) {
    }

    public static void onMTJEvent(final String path) {
    }

    /**
     * Delegates to log, so the string reaches Bugly only after InitBugly has run.
     */
    public static void LogAndroidEvent(String s) {
        try {
            log(s);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void UploadLuaError(String s) {
        try {
            // Posts only when InitBugly has run; otherwise the Lua error is dropped without a
            // message.
            if (use_bugly) {
                Log.e(TAG, "bugly UploadLuaError " + s);
                CrashReport.postException(6, "lua_error", "", s, null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Writes at info level under a fixed tag; logError below does the same at error level, and
     * both also forward to onMTJEvent when use_mtj is set.
     */
    public static void log(String s) {
        try {
            if (use_bugly) {
                BuglyLog.i("kof97", s);
            }
            if (use_mtj) {
                onMTJEvent(s);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void logError(String s) {
        try {
            if (use_bugly) {
                BuglyLog.e("kof97", s);
            }
            if (use_mtj) {
                onMTJEvent(s);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
