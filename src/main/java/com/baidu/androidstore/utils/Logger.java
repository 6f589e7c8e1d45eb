/*
 * Thin static front over android.util.Log: many aliases share the five levels verbose, debug,
 * info, warn and error, and one method takes a raw priority. Every message goes through
 * String.valueOf, so a null message is logged as "null" rather than throwing. Forms without a tag
 * use TAG.
 */
package com.baidu.androidstore.utils;

import android.util.Log;

/**
 * The app's log front: each call is handed on to android.util.Log at the level its name gives.
 */
public class Logger {

    private static final String TAG = "AndroidStore";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Unlike the two-argument log, this form writes at error level, not debug.
     */
    public static void log(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * logMessage, print and debug(msg) all delegate to log, so they end at debug level under TAG.
     */
    public static void logMessage(String msg) {
        log(msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * level is an android.util.Log priority such as Log.INFO; this form logs no throwable.
     */
    public static void logWithLevel(int level, String tag, String msg) {
        Log.println(level, tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * This is the only throwable form at debug level; the other forms that take a Throwable log at
     * error level.
     */
    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
