/*
 * Keeps per-install app state in the private preference file "bd": activation, first-entry time,
 * entry count, today's active and effective flags with an end-of-day time, the last version name,
 * a usage start time, two statistics switches and a pending-upload flag. getInstance hands out one
 * shared instance, and each getter or setter touches one key through the BasePrefs helpers, with
 * each setter committing on its own. Missing keys read as false, 0 or an empty string, except the
 * two statistics switches, which read as true.
 */
package com.baidu.androidstore.config;

import android.content.Context;

public class AppPrefs extends BasePrefs {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to
     * threads that skip the synchronized block.
     */
    private volatile static AppPrefs instance = null;
    private static final String PREFS_APP = "bd";

    private static final String IS_CLOUD_ALLOWED_STATISTIC = "is_cloud_allowed_statistic";
    private static final String IS_USER_ALLOWED_STATISTIC = "is_user_allowed_statistic";
    private static final String FRIST_INTO_TIME = "frist_into_time";
    private static final String INTO_APP_TIMES = "into_app_times";
    private static final String HAS_ACTIVATION = "has_activation";
    private static final String HAS_ACTIVE_TODAY = "has_active_today";
    private static final String HAS_EFFECTIVE_TODAY = "has_effective_today";
    private static final String APP_USE_START_TIME = "app_use_start_time";
    private static final String UPLOAD_WAITING_NETWORK = "upload_waiting_network";
    private static final String TODAY_END_TIME = "today_end_time";
    private static final String LAST_VERSION_NAME = "last_version_name";

    /*********************************************************************************
     * methods.
     *********************************************************************************/

    private AppPrefs(Context context) {
        super(context, PREFS_APP, Context.MODE_PRIVATE);
    }

    /**
     * The first call fixes the context, and later calls ignore their argument and return the same
     * object. Only the application context is kept, so passing an Activity does not tie the
     * instance to it.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setIntoAppTimes(int times) {
        putInt(INTO_APP_TIMES, times);
    }

    public void setTodayEndTime(long time) {
        putLong(TODAY_END_TIME, time);
    }

    public void setLastVersionName(String name) {
        putString(LAST_VERSION_NAME, name);
    }

    public void setHasActiveToday(boolean hasUse) {
        putBoolean(HAS_ACTIVE_TODAY, hasUse);
    }

    /**
     * Once markActivated has run this stays true unless the key is removed or the file cleared
     * through BasePrefs; no method here writes false.
     */
    public boolean hasActivation() {
        return getBooleanOrFalse(HAS_ACTIVATION);
    }

    public void markActivated() {
        putBoolean(HAS_ACTIVATION, true);
    }

    public void setFirstIntoTime(long time) {
        putLong(FRIST_INTO_TIME, time);
    }

    public void setHasEffectiveToday(boolean hasUse) {
        putBoolean(HAS_EFFECTIVE_TODAY, hasUse);
    }

    public void setAppUseStartTime(long time) {
        putLong(APP_USE_START_TIME, time);
    }

    public void setUserAllowedStatistic(boolean allowed) {
        putBoolean(IS_USER_ALLOWED_STATISTIC, allowed);
    }

    public boolean hasActiveToday() {
        return getBooleanOrFalse(HAS_ACTIVE_TODAY);
    }

    public void setCloudAllowedStatistic(boolean allowed) {
        putBoolean(IS_CLOUD_ALLOWED_STATISTIC, allowed);
    }

    public boolean hasEffectiveToday() {
        return getBooleanOrFalse(HAS_EFFECTIVE_TODAY);
    }

    public long getTodayEndTime() {
        return getLong(TODAY_END_TIME, 0);
    }

    public void setUploadWaitingNetwork(boolean waiting) {
        putBoolean(UPLOAD_WAITING_NETWORK, waiting);
    }

    public String getLastVersionName() {
        return getStringOrEmpty(LAST_VERSION_NAME);
    }

    public long getFirstIntoTime() {
        return getLong(FRIST_INTO_TIME, 0);
    }

    public int getIntoAppTimes() {
        return getInt(INTO_APP_TIMES, 0);
    }

    /**
     * Defaults to true, so statistics count as allowed until false is stored;
     * isCloudAllowedStatistic works the same way.
     */
    public boolean isUserAllowedStatistic() {
        return getBoolean(IS_USER_ALLOWED_STATISTIC, true);
    }

    public boolean isCloudAllowedStatistic() {
        return getBoolean(IS_CLOUD_ALLOWED_STATISTIC, true);
    }

    public long getAppUseStartTime() {
        return getLong(APP_USE_START_TIME, 0);
    }

    /**
     * Same key string as in StatisticPrefs, but stored in the "bd" file, so the two flags are
     * independent.
     */
    public boolean isUploadWaitingNetwork() {
        return getBooleanOrFalse(UPLOAD_WAITING_NETWORK);
    }
}
