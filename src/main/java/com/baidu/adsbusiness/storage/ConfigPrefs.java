/*
 * Process-wide singleton over one SharedPreferences file holding the last report config. That
 * covers a first-request flag, product, five addresses, the config timestamp and the not-change
 * flag. Each setter writes one key with apply, so writes are asynchronous and several setters in a
 * row are not atomic; a reader may see some keys updated before others.
 */
package com.baidu.adsbusiness.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored ads-business report config, in the library's preferences ("AdsBusiness-data", where
 * CountryUtils keeps the selected country too).
 */
public class ConfigPrefs {
    /**
     * Created on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static ConfigPrefs instance;
    private final SharedPreferences prefs;

    private ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("AdsBusiness-data", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigPrefs getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means an Activity passed in
            // is not held by the singleton.
            instance = new ConfigPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /** True until a config request has once succeeded. */
    public boolean isFirstRequest() {
        // Defaults to true, so a fresh install reads as a first request.
        return prefs.getBoolean("first_request", true);
    }

    public void setFirstRequest(boolean first) {
        prefs.edit().putBoolean("first_request", first).apply();
    }

    public void setProduct(String product) {
        prefs.edit().putString("product", product).apply();
    }

    public void setImpressionUrl(String url) {
        prefs.edit().putString("impression_url", url).apply();
    }

    public void setClickUrl(String url) {
        prefs.edit().putString("click_url", url).apply();
    }

    public void setInstallUrl(String url) {
        prefs.edit().putString("install_url", url).apply();
    }

    public void setDownloadUrl(String url) {
        prefs.edit().putString("download_url", url).apply();
    }

    public void setActiveUrl(String url) {
        prefs.edit().putString("active_url", url).apply();
    }

    /** The timestamp of the stored config; 0 before any. */
    public long getTimeStamp() {
        // ConfigRequest sends this value as its timestamp query parameter, so a device with no
        // stored config sends timestamp=0.
        return prefs.getLong("timestamp", 0L);
    }

    public void setTimeStamp(long timeStamp) {
        prefs.edit().putLong("timestamp", timeStamp).apply();
    }

    public void setNotChange(boolean notChange) {
        prefs.edit().putBoolean("not_change", notChange).apply();
    }
}
