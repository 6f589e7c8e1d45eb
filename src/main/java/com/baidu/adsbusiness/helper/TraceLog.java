/*
 * Routes debug and error logging through one switch, enabled, which is copied from
 * DeviceUtils.debug when the class loads.
 */
package com.baidu.adsbusiness.helper;

import android.util.Log;

/**
 * Logger边界类
 */
public final class TraceLog {
    private static boolean enabled = DeviceUtils.debug;

    public static void logMessage(String traceString) {
        if (enabled) {
            Log.d("traces_log", traceString);
        }
        return;
    }

    public static void logWithTag(String tag, String traceString) {
        if (enabled) {
            Log.d(tag, traceString);
        }
    }

    /**
     * With logging off, errors still reach logcat as a one-line message. With it on, the full
     * stack trace is printed instead. A null throwable is ignored.
     */
    public static void logError(Throwable throwable) {
        if (throwable != null) {
            if (enabled) {
                throwable.printStackTrace();
            } else {
                Log.e("Traces", throwable.toString());
            }
        }
    }
}
