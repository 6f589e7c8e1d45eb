/*
 * Posts Runnables to the main thread. Each call first removes any pending post of the same
 * Runnable instance, so that instance is queued at most once. post uses a fixed 100 ms delay.
 */
package com.baidu.androidstore.utils;

import android.os.Handler;
import android.os.Looper;

public class UiHandler {


    private static Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.removeCallbacks(r);
        HANDLER.postDelayed(r, 100);
    }

    public static void postDelayed(Runnable r, long delay) {
        HANDLER.removeCallbacks(r);
        HANDLER.postDelayed(r, delay);
    }

    public static void cancel(Runnable r) {
        HANDLER.removeCallbacks(r);
    }
}
