/*
 * Keeps running download and install statistics in one process-wide instance backed by
 * StatisticPrefs. getInstance creates it once from the application context, and loadFromPrefs
 * fills every counter and pid list from stored values. Each record method classifies the task with
 * statusPrefix and bumps the matching counters. It then appends a "prefix:appId" entry to a
 * "|"-separated list and writes the changed values back, so the in-memory fields and the stored
 * preferences change together. The getters expose those fields and split the lists into arrays.
 * reset zeros everything and clears the preferences.
 */
package com.baidu.androidstore.statistics.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.config.StatisticPrefs;

/**
 * Download App statistic
 */
public class DownloadStatsCounter {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadStatsCounter instance;
    private Context context;
    private StatisticPrefs prefs;

    /**
     * Download failed count
     */
    private int failedCount;
    /**
     * Download success count
     */
    private int successCount;
    /**
     * Total size of downloaded
     */
    private long totalSize;
    /**
     * Total time of download
     */
    private long totalTime;
    /**
     * Downloads started by the user
     */
    private int downloadClicked;
    /**
     * Updates started by the user
     */
    private int updateClicked;
    /**
     * Bumped by recordSilentClick and stored through setDownloadSilentClicked.
     */
    private int clickedSilentCount;
    /**
     * Silent downloads started
     */
    private int updateDownload;
    /**
     * Silent updates started
     */
    private int updateSilent;
    /**
     * Bumped by recordClickPid and stored through setUpdateSilentClicked.
     */
    private int clickedCount;
    /**
     * Bumped by recordClick and stored through setWallpaperDownloadCount, the same value
     * loadFromPrefs reads back.
     */
    private int clickCount;

    /**
     * User-started downloads and updates that succeeded
     */
    private int clickedSuccess;
    /**
     * User-started downloads and updates that failed
     */
    private int clickedFailed;
    /**
     * Silent downloads and updates that succeeded
     */
    private int silentSuccess;
    /**
     * Silent downloads and updates that failed
     */
    private int silentFailed;

    /**
     * Started downloads as prefix and app id, separated by "|"
     */
    private String downloadPids;
    /**
     * Successful downloads as prefix and app id, separated by "|"
     */
    private String downloadSuccessPids;

    /**
     * Failed downloads as prefix and app id, separated by "|"
     */
    private String downloadFailedPids;

    /**
     * Successful installs as prefix and app id, separated by "|"
     */
    private String installSuccessPids;
    /**
     * Failed installs as prefix and app id, separated by "|"
     */
    private String installFailedPids;

    /**
     * Silent clicks as prefix and app id, separated by "|"
     */
    private String silentClickedPids;

    /**
     * Reached only through getInstance. Loading from the preferences here lets counts carry on
     * from earlier runs instead of starting at zero.
     */
    private DownloadStatsCounter(Context context) {
        this.context = context;
        this.prefs = StatisticPrefs.getInstance(this.context);
        loadFromPrefs();
    }

    /**
     * Double-checked locking: the first check keeps later calls free of the lock, and the second
     * check inside the lock stops two threads from both creating an instance. Storing the
     * application context keeps the singleton from holding the caller's own context.
     */
    public static DownloadStatsCounter getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadStatsCounter.class) {
                if (instance == null) {
                    instance = new DownloadStatsCounter(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * A null or empty list yields the pid alone; otherwise the pid is appended after "|". Example:
     * "ad:1" plus "su:2" gives "ad:1|su:2".
     */
    private String appendPid(String pids, String pid) {
        if (pids != null && pids.length() > 0) {
            pids += "|" + pid;
        } else {
            pids = pid;
        }
        return pids;
    }

    /**
     * "s" for silent tasks, "c" when started from search, "a" otherwise;
     * followed by "u" for updates and "d" for downloads.
     */
    private String statusPrefix(AppDownloadTask task) {
        // Returns one of six string literals. The record methods compare the result with ==, which
        // matches only because the same interned literal comes back, so any new prefix must also
        // be a literal. Example: a non-silent update whose session id is "search" gives "cu:".
        String prefix;

        if (task instanceof AppUpdateInfo) {
            // The same silent test DownloadReport uses to skip its report.
            if ((task.isFailed() && task.isBackgroundDownloading()) || task.isBackgroundDownloaded()) {
                prefix = "su:";
            } else {
                prefix = "search".equals(task.getSessionId()) ? "cu:" : "au:";
            }
        } else {
            if ((task.isFailed() && task.isBackgroundDownloading()) || task.isBackgroundDownloaded()) {
                prefix = "sd:";
            } else {
                prefix = "search".equals(task.getSessionId()) ? "cd:" : "ad:";
            }
        }

        return prefix;
    }

    /**
     * Tasks whose session id is "ext_res" are dropped by the record methods that call this;
     * recordSilentClick still counts them before its check.
     */
    private boolean isExtRes(AppDownloadTask task) {
        return "ext_res".equals(task.getSessionId());
    }

    /**
     * Fields and preferences do not always share a name: clickedSilentCount, clickedCount and
     * clickCount read the download-silent-clicked, update-silent-clicked and wallpaper-download
     * values.
     */
    private void loadFromPrefs() {
        successCount = prefs.getDownloadSuccess();
        failedCount = prefs.getDownloadFailed();
        totalTime = prefs.getDownloadTotalTime();
        totalSize = prefs.getDownloadTotalSize();

        downloadClicked = prefs.getDownloadClickedCount();
        updateClicked = prefs.getUpdateClickedCount();
        updateDownload = prefs.getUpdateDownloadCount();
        updateSilent = prefs.getUpdateSilentCount();

        clickedSilentCount = prefs.getDownloadSilentClicked();
        clickedCount = prefs.getUpdateSilentClicked();

        clickCount = prefs.getWallpaperDownloadCount();

        clickedSuccess = prefs.getClickedSuccess();
        clickedFailed = prefs.getClickedFailed();
        silentSuccess = prefs.getSilentSuccess();
        silentFailed = prefs.getSilentFailed();

        downloadPids = prefs.getDownloadPids();
        downloadSuccessPids = prefs.getDownloadSuccessPids();
        downloadFailedPids = prefs.getDownloadFailedPids();
        installSuccessPids = prefs.getInstallSuccessPids();
        installFailedPids = prefs.getInstallFailedPids();
        silentClickedPids = prefs.getSilentClickedPids();
    }

    /**
     * Counts the start of a download by its prefix. User downloads go into downloadClicked, user
     * updates into updateClicked, silent updates into updateSilent and silent downloads into
     * updateDownload. The pid is then added to the started list, and all changes go out in one
     * commit.
     */
    public void recordDownload(AppDownloadTask task) {
        if (task == null || isExtRes(task)) {
            return;
        }

        String prefix = statusPrefix(task);
        SharedPreferences.Editor editor = prefs.edit();

        // Reference comparison works because statusPrefix returns these very literals.
        if (prefix == "ad:" || prefix == "cd:") {
            ++downloadClicked;
            editor.putInt("download_clicked_count", downloadClicked);
        } else if (prefix == "su:") {
            ++updateSilent;
            editor.putInt("update_silent_count", updateSilent);
        } else if (prefix == "au:" || prefix == "cu:") {
            ++updateClicked;
            editor.putInt("update_clicked_count", updateClicked);
        } else if (prefix == "sd:") {
            ++updateDownload;
            editor.putInt("update_download_count", updateDownload);
        }

        String pid = prefix + task.getAppId();
        downloadPids = appendPid(downloadPids, pid);
        editor.putString("download_pids", downloadPids);

        editor.commit();
    }

    /**
     * Needs a non-null list. After reset the list is empty and this returns an empty array.
     */
    public String[] getDownloadPids() {
        if (downloadPids.length() > 0) {
            return downloadPids.split("\\|");
        }
        return new String[0];
    }

    /**
     * User prefixes add to clickedSuccess and silent ones to silentSuccess. Each success also
     * raises successCount and adds the task's total bytes and elapsed time, which getAverageSpeed
     * later divides.
     */
    public void recordSuccess(AppDownloadTask task) {
        if (task == null || isExtRes(task)) {
            return;
        }

        String prefix = statusPrefix(task);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefix == "ad:" || prefix == "cd:") {
            ++clickedSuccess;
            editor.putInt("clicked_success", clickedSuccess);
        } else if (prefix == "su:") {
            ++silentSuccess;
            editor.putInt("silent_success", silentSuccess);
        } else if (prefix == "au:" || prefix == "cu:") {
            ++clickedSuccess;
            editor.putInt("clicked_success", clickedSuccess);
        } else if (prefix == "sd:") {
            ++silentSuccess;
            editor.putInt("silent_success", silentSuccess);
        }

        ++successCount;
        totalSize += task.totalBytes;
        totalTime += task.elapsedTime;

        editor.putInt("download_success", successCount);
        editor.putLong("download_total_size", totalSize);
        editor.putLong("download_total_time", totalTime);

        String pid = prefix + task.getAppId();
        downloadSuccessPids = appendPid(downloadSuccessPids, pid);
        editor.putString("download_success_pids", downloadSuccessPids);

        editor.commit();
    }

    public String[] getDownloadSuccessPids() {
        if (downloadSuccessPids.length() > 0) {
            return downloadSuccessPids.split("\\|");
        }
        return new String[0];
    }

    /**
     * Mirrors recordSuccess for failures but adds no size or time, so failed downloads never
     * change the average speed.
     */
    public void recordFailure(AppDownloadTask task) {
        if (task == null || isExtRes(task)) {
            return;
        }

        String prefix = statusPrefix(task);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefix == "ad:" || prefix == "cd:") {
            ++clickedFailed;
            editor.putInt("clicked_failed", clickedFailed);
        } else if (prefix == "su:") {
            ++silentFailed;
            editor.putInt("silent_failed", silentFailed);
        } else if (prefix == "au:" || prefix == "cu:") {
            ++clickedFailed;
            editor.putInt("clicked_failed", clickedFailed);
        } else if (prefix == "sd:") {
            ++silentFailed;
            editor.putInt("silent_failed", silentFailed);
        }

        ++failedCount;
        editor.putInt("download_failed", failedCount);

        String pid = prefix + task.getAppId();
        downloadFailedPids = appendPid(downloadFailedPids, pid);
        editor.putString("download_failed_pids", downloadFailedPids);

        editor.commit();
    }

    public String[] getDownloadFailedPids() {
        if (downloadFailedPids.length() > 0) {
            return downloadFailedPids.split("\\|");
        }
        return new String[0];
    }

    /**
     * Install outcomes only extend a pid list; no counter changes.
     */
    public void recordInstallSuccess(AppDownloadTask task) {
        if (task == null || isExtRes(task)) {
            return;
        }

        String prefix = statusPrefix(task);
        String pid = prefix + task.getAppId();

        installSuccessPids = appendPid(installSuccessPids, pid);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("install_success_pids", installSuccessPids);
        editor.commit();
    }

    public String[] getInstallSuccessPids() {
        if (installSuccessPids.length() > 0) {
            return installSuccessPids.split("\\|");
        }
        return new String[0];
    }

    public void recordInstallFailure(AppDownloadTask task) {
        if (task == null || isExtRes(task)) {
            return;
        }

        String prefix = statusPrefix(task);
        String pid = prefix + task.getAppId();

        installFailedPids = appendPid(installFailedPids, pid);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("install_failed_pids", installFailedPids);
        editor.commit();
    }

    public String[] getInstallFailedPids() {
        if (installFailedPids.length() > 0) {
            return installFailedPids.split("\\|");
        }
        return new String[0];
    }


    /**
     * The count rises on every call, even for a null or ext_res task, and is stored through its
     * own setter before the pid list is touched.
     */
    public void recordSilentClick(AppDownloadTask task) {
        ++clickedSilentCount;
        prefs.setDownloadSilentClicked(clickedSilentCount);

        if (task == null || isExtRes(task)) {
            return;
        }
        String prefix = statusPrefix(task);
        String pid = prefix + task.getAppId();
        silentClickedPids = appendPid(silentClickedPids, pid);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("silent_clicked_pids", silentClickedPids);
        editor.commit();
    }

    public String[] getSilentClickedPids() {
        if (silentClickedPids.length() > 0) {
            return silentClickedPids.split("\\|");
        }
        return new String[0];
    }

    public void recordClick() {
        ++clickCount;
        prefs.setWallpaperDownloadCount(clickCount);
    }

    /**
     * Needs a non-null task, since statusPrefix and getAppId are called without a check. Shares
     * silentClickedPids and its preference key with recordSilentClick, so entries from both
     * methods land in one list.
     */
    public void recordClickPid(AppDownloadTask task) {
        ++clickedCount;
        prefs.setUpdateSilentClicked(clickedCount);

        String prefix = statusPrefix(task);

        String pid = prefix + task.getAppId();
        silentClickedPids = appendPid(silentClickedPids, pid);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("silent_clicked_pids", silentClickedPids);
        editor.commit();
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getClickedSilentCount() {
        return clickedSilentCount;
    }

    /**
     * Downloads started by the user
     */
    public int getDownloadClickedCount() {
        return downloadClicked;
    }

    /**
     * Updates started by the user
     */
    public int getUpdateClickedCount() {
        return updateClicked;
    }

    /**
     * Silent downloads started
     */
    public int getUpdateDownloadCount() {
        return updateDownload;
    }

    /**
     * Silent updates started
     */
    public int getUpdateSilentCount() {
        return updateSilent;
    }

    public int getClickedCount() {
        return clickedCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    /**
     * User-started downloads and updates that succeeded
     */
    public int getClickedSuccessCount() {
        return clickedSuccess;
    }

    /**
     * User-started downloads and updates that failed
     */
    public int getClickedFailedCount() {
        return clickedFailed;
    }

    /**
     * Silent downloads and updates that succeeded
     */
    public int getSilentSuccessCount() {
        return silentSuccess;
    }

    /**
     * Silent downloads and updates that failed
     */
    public int getSilentFailedCount() {
        return silentFailed;
    }

    /**
     * Average download speed
     */
    public long getAverageSpeed() {
        // Example: totalSize 2,048,000 and totalTime 2,000 give 2,048,000 × 1000 / 1024 / 2,000 =
        // 1,000, computed in double and truncated. A zero total time returns 0 instead of
        // dividing.
        long speed = 0;
        if (totalTime != 0) {
            speed = (long) (totalSize * 1000.0 / 1024 / totalTime);
        }
        return speed;
    }

    /**
     * Sets the counters to zero and the pid lists to empty strings, so the getters and hasRecords
     * work without reloading; then calls prefs.clear().
     */
    public void reset() {
        failedCount = 0;
        successCount = 0;
        totalSize = 0;
        totalTime = 0;

        downloadClicked = 0;
        updateClicked = 0;
        updateDownload = 0;
        updateSilent = 0;
        clickedSilentCount = 0;
        clickedCount = 0;
        clickCount = 0;

        clickedSuccess = 0;
        clickedFailed = 0;
        silentSuccess = 0;
        silentFailed = 0;

        downloadPids = "";
        downloadSuccessPids = "";
        downloadFailedPids = "";
        installSuccessPids = "";
        installFailedPids = "";
        silentClickedPids = "";

        prefs.clear();
    }

    /**
     * Whether any pid list holds records
     */
    public boolean hasRecords() {
        // Counters are not checked; only a non-empty pid list counts as a record.
        return downloadPids.length() > 0 || downloadSuccessPids.length() > 0
                || downloadFailedPids.length() > 0 || installSuccessPids.length() > 0
                || installFailedPids.length() > 0 || silentClickedPids.length() > 0;
    }
}
