/*
 * Holds download, install, update, click and wallpaper statistics in the private preference file
 * "statistic", separate from the app-state file "bd". Counters are ints and the download size and
 * time totals are longs, and all of them read 0 when absent; the pid fields are strings that read
 * as empty when absent. getInstance builds one shared instance with double-checked locking on a
 * volatile field. Setters take absolute values and commit one key each, so incrementing a counter
 * means reading it and writing the new value back in two separate calls.
 */
package com.baidu.androidstore.config;

import android.content.Context;

public class StatisticPrefs extends BasePrefs {

    private volatile static StatisticPrefs instance = null;
    private static final String PREFS_APP = "statistic";

    private static final String DOWNLOAD_PIDS = "download_pids";
    private static final String DOWNLOAD_SUCCESS = "download_success";
    private static final String DOWNLOAD_FAILED = "download_failed";
    private static final String DOWNLOAD_TOTAL_SIZE = "download_total_size";
    private static final String DOWNLOAD_TOTAL_TIME = "download_total_time";

    /**
     * These keys have only readers here. Their values come back as stored strings, with no parsing
     * in this class.
     */
    private static final String DOWNLOAD_SUCCESS_PIDS = "download_success_pids";
    private static final String DOWNLOAD_FAILED_PIDS = "download_failed_pids";
    private static final String INSTALL_SUCCESS_PIDS = "install_success_pids";
    private static final String INSTALL_FAILED_PIDS = "install_failed_pids";
    private static final String DOWNLOAD_CLICKED_COUNT = "download_clicked_count";
    private static final String UPDATE_CLICKED_COUNT = "update_clicked_count";
    private static final String UPDATE_SILENT_COUNT = "update_silent_count";
    private static final String UPDATE_DOWNLOAD_COUNT = "update_download_count";
    /**
     * The stored key is "update_silent_clicked". getUpdateSilentClicked and setUpdateSilentClicked
     * both go through this constant, so they always read and write the same entry.
     */
    private static final String UPDATE_DOWNLOAD_CLICKED = "update_silent_clicked";
    private static final String DOWNLOAD_SILENT_CLICKED = "download_silent_clicked";

    private static final String WALLPAPER_DOWNLOAD_COUNT = "wallpaper_download_count";

    private static final String CLICKED_SUCCESS = "clicked_success";
    private static final String CLICKED_FAILED = "clicked_failed";
    private static final String SILENT_CLICKED_PIDS = "silent_clicked_pids";
    private static final String SILENT_SUCCESS = "silent_success";
    private static final String SILENT_FAILED = "silent_failed";

    /**
     * Same key string as in AppPrefs, but this file is "statistic", so this flag is independent of
     * the one there.
     */
    private static final String UPLOAD_WAITING_NETWORK = "upload_waiting_network";

    /*********************************************************************************
     * methods.
     *********************************************************************************/

    private StatisticPrefs(Context context) {
        super(context, PREFS_APP, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context decides which application context is used. The volatile field and
     * the second null check inside the lock keep concurrent first calls from building two
     * instances.
     */
    public static StatisticPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticPrefs.class) {
                if (instance == null) {
                    instance = new StatisticPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getDownloadSuccess() {
        return getInt(DOWNLOAD_SUCCESS, 0);
    }

    /**
     * Overwrites the stored count, so pass the full new total, not an increment.
     */
    public void setUpdateSilentCount(int count) {
        putInt(UPDATE_SILENT_COUNT, count);
    }

    public void setUploadWaitingNetwork(boolean waiting) {
        putBoolean(UPLOAD_WAITING_NETWORK, waiting);
    }

    public int getDownloadFailed() {
        return getInt(DOWNLOAD_FAILED, 0);
    }

    public void setUpdateDownloadCount(int count) {
        putInt(UPDATE_DOWNLOAD_COUNT, count);
    }

    /**
     * Nothing here enforces a unit; the value is whatever was last written under this key, or 0.
     */
    public long getDownloadTotalSize() {
        return getLong(DOWNLOAD_TOTAL_SIZE, 0);
    }

    public void setWallpaperDownloadCount(int count) {
        putInt(WALLPAPER_DOWNLOAD_COUNT, count);
    }

    public long getDownloadTotalTime() {
        return getLong(DOWNLOAD_TOTAL_TIME, 0);
    }

    public int getDownloadClickedCount() {
        return getInt(DOWNLOAD_CLICKED_COUNT, 0);
    }

    public int getUpdateClickedCount() {
        return getInt(UPDATE_CLICKED_COUNT, 0);
    }

    public int getUpdateSilentCount() {
        return getInt(UPDATE_SILENT_COUNT, 0);
    }

    public int getUpdateDownloadCount() {
        return getInt(UPDATE_DOWNLOAD_COUNT, 0);
    }

    /**
     * Reads through UPDATE_DOWNLOAD_CLICKED and defaults to 0, like the other counters.
     */
    public int getUpdateSilentClicked() {
        return getInt(UPDATE_DOWNLOAD_CLICKED, 0);
    }

    public int getDownloadSilentClicked() {
        return getInt(DOWNLOAD_SILENT_CLICKED, 0);
    }

    public void setUpdateSilentClicked(int count) {
        putInt(UPDATE_DOWNLOAD_CLICKED, count);
    }

    public void setDownloadSilentClicked(int count) {
        putInt(DOWNLOAD_SILENT_CLICKED, count);
    }

    public int getWallpaperDownloadCount() {
        return getInt(WALLPAPER_DOWNLOAD_COUNT, 0);
    }

    public int getClickedSuccess() {
        return getInt(CLICKED_SUCCESS, 0);
    }

    public int getClickedFailed() {
        return getInt(CLICKED_FAILED, 0);
    }

    public int getSilentSuccess() {
        return getInt(SILENT_SUCCESS, 0);
    }

    public int getSilentFailed() {
        return getInt(SILENT_FAILED, 0);
    }

    public String getDownloadPids() {
        return getStringOrEmpty(DOWNLOAD_PIDS);
    }

    public String getDownloadSuccessPids() {
        return getStringOrEmpty(DOWNLOAD_SUCCESS_PIDS);
    }

    public String getDownloadFailedPids() {
        return getStringOrEmpty(DOWNLOAD_FAILED_PIDS);
    }

    public String getInstallSuccessPids() {
        return getStringOrEmpty(INSTALL_SUCCESS_PIDS);
    }

    public String getInstallFailedPids() {
        return getStringOrEmpty(INSTALL_FAILED_PIDS);
    }

    public String getSilentClickedPids() {
        return getStringOrEmpty(SILENT_CLICKED_PIDS);
    }

    public boolean isUploadWaitingNetwork() {
        return getBooleanOrFalse(UPLOAD_WAITING_NETWORK);
    }
}
