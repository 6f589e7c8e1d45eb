/*
 * Orders download tasks by stateChangeTime in ascending order and serves as the comparator of
 * SortedDataList.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppDownloadTask;

import java.util.Comparator;

/**
 * Sorts tasks by time, oldest first.
 */
class AppTimeComparator implements Comparator {

    public int compareByTime(AppDownloadTask a1, AppDownloadTask a2) {
        // Compares explicitly rather than subtracting, so the result is always -1, 0 or 1 for any
        // pair of long times.
        return (a1.stateChangeTime < a2.stateChangeTime) ? -1 : ((a1.stateChangeTime == a2.stateChangeTime) ? 0 : 1);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByTime((AppDownloadTask) object1, (AppDownloadTask) object2);
    }
}
