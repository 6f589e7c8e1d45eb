/*
 * Wraps the "guide" preferences file as an application-wide singleton and reads its guide_shown
 * flag, which is false when unset.
 */
package com.baidu.androidstore.prefs;

import android.content.Context;

import com.baidu.androidstore.config.BasePrefs;

/**
 * Preferences file for the one-time guides (the app detail guide popup).
 */
public class GuidePrefs extends BasePrefs {
    private static GuidePrefs instance;

    private GuidePrefs(Context context) {
        super(context, "guide", 0);
    }

    public synchronized static GuidePrefs getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to a caller's
            // activity.
            instance = new GuidePrefs(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isGuideShown() {
        return getBoolean("guide_shown", false);
    }
}
