/*
 * One shared handle on the store named "tipsdot", built through BasePrefs.
 */
package com.baidu.androidstore.config;

import android.content.Context;

/**
 * Preferences file for tips dot state.
 */
public class TipsDotConfig extends BasePrefs {
    private static TipsDotConfig instance;

    private TipsDotConfig(Context context) {
        super(context, "tipsdot", 0);
    }

    /**
     * Locks the class on every call; only the first caller's application context is kept.
     */
    public synchronized static TipsDotConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TipsDotConfig(context.getApplicationContext());
        }
        return instance;
    }

}
