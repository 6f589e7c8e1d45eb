/*
 * Times search loading and search result display and reports them. The loading timings are
 * reported for the first two searches in the process, and the result timing only once. Each
 * instance keeps its own start stamps. The counters are static, so these limits hold across all
 * instances. Each start call must come before its matching stop.
 */
package com.baidu.androidstore.statistics.performance;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

public class SearchStat {

    private long loadStartNanos = 0;
    private long resultStartNanos = 0;
    /**
     * Shared by all instances; count 0 and count 1 report under different stat ids, and later
     * searches are ignored.
     */
    private static int searchCount = 0;
    private static boolean resultReported = false;

    public void startLoading() {
        if (searchCount < 2) {
            loadStartNanos = System.nanoTime();
        }
    }

    public void stopLoading() {
        if (searchCount < 2) {
            long loadingTime = DeviceUtils.nanosToMillis(System.nanoTime() - loadStartNanos);
            int statId;
            if (searchCount == 0) {
                statId = 68131298;
            } else {
                statId = 68131299;
            }
            Logger.info("SearchStat", "statSearchLoading:" + loadingTime + " into count:"
                    + searchCount);
            ActionDataManager.putLong(StoreApplication.getAppContext(), statId, loadingTime);
            // Increments only when a timing was reported, so at most two loading reports are made.
            searchCount++;
        }
    }

    public void startResult() {
        if (!resultReported) {
            resultStartNanos = System.nanoTime();
        }
    }

    public void stopResult() {
        if (!resultReported) {
            long resultLoadingTime = DeviceUtils.nanosToMillis(System.nanoTime() - resultStartNanos);
            Logger.info("SearchStat", "statResultLoadingTime:" + resultLoadingTime);
            ActionDataManager.putLong(StoreApplication.getAppContext(),
                    68131300, resultLoadingTime);
            // Static, so after the first result timing no instance records or reports another.
            resultReported = true;
        }
    }

}
