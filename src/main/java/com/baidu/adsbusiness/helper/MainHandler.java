/*
 * Holds one Handler bound to the main looper, created at class load, for posting work to the UI
 * thread.
 */
package com.baidu.adsbusiness.helper;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static Handler handler;

    static {
        handler = new Handler(Looper.getMainLooper());
    }

    public static Handler get() {
        return handler;
    }

}
