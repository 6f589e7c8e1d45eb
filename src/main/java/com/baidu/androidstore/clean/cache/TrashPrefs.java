/*
 * Static accessors for the private "trash_cloud" SharedPreferences file, which stores cloud update
 * time, cloud id, an update counter, the uncleaned size, a report time and an app-cache package
 * white list. Every accessor calls getPrefs first, so the static prefs field is opened on first
 * use and set before it is read. Writers use apply, which saves asynchronously.
 */
package com.baidu.androidstore.clean.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.androidstore.StoreApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrashPrefs {
    /**
     * Both fields stay null until the first getPrefs call fills them.
     */
    private static Context context = null;
    private static SharedPreferences prefs = null;

    /**
     * Opens the preferences once, from the application context, and returns the same instance
     * afterwards.
     */
    public static SharedPreferences getPrefs() {
        if (null == prefs) {
            context = StoreApplication.getAppContext();
            prefs = context.getSharedPreferences("trash_cloud", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * The stored key joins name and id with a colon, so "desc" and 3 read "desc:3"; a missing key
     * returns "".
     */
    public static String getKeyedString(String key, int keyId) {
        getPrefs();
        return prefs.getString(key + ":" + keyId, "");
    }

    public static void setUpdateTime(long updateTime) {
        getPrefs();
        prefs.edit().putLong("update_time", updateTime).apply();
    }

    public static void setAlreadyCloudyScanned(boolean scanned) {
        getPrefs();
        prefs.edit().putBoolean("already_cloudy_scan", scanned).apply();
    }

    /**
     * The counter starts at 1 when never written; one incrementUpdateCount makes it 2 and
     * resetUpdateCount returns it to 1.
     */
    public static int getUpdateCount() {
        getPrefs();
        return prefs.getInt("update_t", 1);
    }

    public static void setCloudId(long cloudId) {
        getPrefs();
        prefs.edit().putLong("cloud_id", cloudId).apply();
    }

    public static void incrementUpdateCount() {
        getPrefs();
        // Reads the current value with the same default of 1 and writes it back plus one.
        prefs.edit().putInt("update_t", prefs.getInt("update_t", 1) + 1).apply();
    }

    public static void setUnClean(long size) {
        getPrefs();
        prefs.edit().putLong("un_clean", size).apply();
    }

    public static void resetUpdateCount() {
        getPrefs();
        prefs.edit().putInt("update_t", 1).apply();
    }

    public static void setReportAppCacheZeroTime(long time) {
        getPrefs();
        prefs.edit().putLong("report_app_cahce_zero_time", time).apply();
    }

    public static long getUpdateTime() {
        getPrefs();
        // Returns 0 when no update time was ever stored.
        return prefs.getLong("update_time", 0);
    }

    public static long getCloudId() {
        getPrefs();
        // Returns 0 when no cloud id was ever stored.
        return prefs.getLong("cloud_id", 0);
    }

    public static long getUnClean() {
        getPrefs();
        // Returns 0 when no uncleaned size was ever stored.
        return prefs.getLong("un_clean", 0);
    }

    /**
     * The white list is stored as one comma-separated string, so "a,b" yields [a, b]; with nothing
     * stored the result is an empty list, and a new ArrayList is returned either way.
     */
    public static List<String> getAppCachePkgWhiteList() {
        getPrefs();
        List<String> res = null;
        String stored = prefs.getString("app_cache_pkg_white", null);
        if (stored != null) {
            String[] pkgNames = stored.split(",");
            if (pkgNames != null) {
                res = new ArrayList<>(Arrays.asList(pkgNames));
            }
        }
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    public static boolean isUseAppCachePkgWhite() {
        getPrefs();
        // White-list use is off unless explicitly stored as true.
        return prefs.getBoolean("is_use_app_cache_pkg_white", false);
    }
}
