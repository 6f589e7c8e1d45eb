/*
 * Keeps one process-wide holder of the application context, created lazily by getInstance and
 * cleared by release.
 */
package com.baidu.androidstore.utils;

import android.content.Context;

/**
 * Holds the application context for the process; StoreApplication releases it on terminate.
 */
public class ContextHelper {

    private static ContextHelper instance;

    private Context context;

    private ContextHelper(Context context) {
        // Stores the application context, not the caller's, so an activity passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContextHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHelper(context);
        }
        return instance;
    }

    public synchronized void release() {
        context = null;
        instance = null;
    }
}
