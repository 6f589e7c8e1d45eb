/*
 * Forwards debug messages to Android's Log.d; DEBUG is true, so every call logs.
 */
package com.baidu.androidstore.plugin;

import android.util.Log;

public class L {
    static final boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
