/*
 * Wraps one private SharedPreferences file as a process-wide singleton, with a getter and a setter
 * for each stored value. Every setter writes with apply(), so getters see the new value at once
 * while the disk write happens in the background. Unset counts and limits read as 0, unset times
 * as 0 ms, and the working flag reads as false.
 */
package com.baidu.androidstore.ads.popupwindow.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The popup ads' stored state: how many popups were shown today and the daily upper limit, whether
 * the popup SDK is switched on and since when, and when each kind of popup last showed.
 */
public class PopupConfig {
    private static PopupConfig instance;
    private final SharedPreferences prefs;

    private PopupConfig(Context context) {
        prefs = context.getSharedPreferences("popup_config", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot create two instances. Only the application context
     * is kept, so the static field never holds an activity.
     */
    public static synchronized PopupConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PopupConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getPopupTimes() {
        return prefs.getInt("popup_times", 0);
    }

    /**
     * Only stores the number it is given; nothing in this class resets the count per day.
     */
    public void setPopupTimes(int times) {
        prefs.edit().putInt("popup_times", times).apply();
    }

    public int getUpperLimit() {
        return prefs.getInt("upper_limit", 0);
    }

    public void setUpperLimit(int limit) {
        prefs.edit().putInt("upper_limit", limit).apply();
    }

    public boolean isSdkWorking() {
        return prefs.getBoolean("sdk_working", false);
    }

    public void setSdkWorking(boolean working) {
        prefs.edit().putBoolean("sdk_working", working).apply();
    }

    public long getFirstStartWorkTime() {
        return prefs.getLong("first_start_work_time", 0L);
    }

    public void setFirstStartWorkTime(long time) {
        prefs.edit().putLong("first_start_work_time", time).apply();
    }

    /**
     * Times are stored as whatever long value the caller passes; 0 means no time has been stored
     * yet.
     */
    public long getLastAdFloatingTime() {
        return prefs.getLong("last_ad_floating_time", 0L);
    }

    public void setLastAdFloatingTime(long time) {
        prefs.edit().putLong("last_ad_floating_time", time).apply();
    }

    public long getLastAdLightupScreenTime() {
        return prefs.getLong("last_ad_lightup_screen_time", 0L);
    }

    public void setLastAdLightupScreenTime(long time) {
        prefs.edit().putLong("last_ad_lightup_screen_time", time).apply();
    }

    public long getLastAdNotificationTime() {
        return prefs.getLong("last_ad_notification_time", 0L);
    }

    public void setLastAdNotificationTime(long time) {
        prefs.edit().putLong("last_ad_notification_time", time).apply();
    }
}
