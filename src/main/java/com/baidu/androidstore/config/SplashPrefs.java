/*
 * Holds splash-screen state in the private file "splash_screen": the active and festival splash
 * strings, whether the active splash was clicked, and a skip-click count. One shared instance
 * comes from the synchronized getInstance, and each setter commits one key immediately.
 */
package com.baidu.androidstore.config;

import android.content.Context;

public class SplashPrefs extends BasePrefs {

    private static SplashPrefs instance;
    private static final String PREFS_NAME = "splash_screen";

    private static final String ACTIVE_IS_CLICKED = "active_is_clicked";
    private static final String ACTIVE_SPLASH = "active_splash";
    private static final String FESTIVAL_SPLASH = "festival_splash";
    private static final String CLICK_SKIP_TIMES = "click_skip_times";

    private SplashPrefs(Context context) {
        super(context, PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static SplashPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SplashPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns an empty string, not null, when nothing was saved; getFestivalSplash behaves the
     * same.
     */
    public String getActiveSplash() {
        return getStringOrEmpty(ACTIVE_SPLASH);
    }

    public void setClickSkipTimes(int times) {
        putInt(CLICK_SKIP_TIMES, times);
    }

    public void setActiveSplash(String ov) {
        putString(ACTIVE_SPLASH, ov);
    }

    public void setActiveIsClicked(boolean isClicked) {
        putBoolean(ACTIVE_IS_CLICKED, isClicked);
    }

    public String getFestivalSplash() {
        return getStringOrEmpty(FESTIVAL_SPLASH);
    }

    public boolean isActiveIsClicked() {
        return getBoolean(ACTIVE_IS_CLICKED, false);
    }

    /**
     * Starts at 0. The class stores whatever count is passed to setClickSkipTimes and does no
     * incrementing itself.
     */
    public int getClickSkipTimes() {
        return getInt(CLICK_SKIP_TIMES, 0);
    }

    public void setFestivalSplash(String splash) {
        putString(FESTIVAL_SPLASH, splash);
    }
}
