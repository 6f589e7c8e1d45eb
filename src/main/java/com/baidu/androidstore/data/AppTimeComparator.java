package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppDownloadTask;

import java.util.Comparator;

/**
 * Sorts tasks by time, oldest first.
 */
class AppTimeComparator implements Comparator {

    public int compareByTime(AppDownloadTask a1, AppDownloadTask a2) {
        // Three-way comparison of the long values, so no subtraction that could overflow.
        return (a1.time < a2.time) ? -1 : ((a1.time == a2.time) ? 0 : 1);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByTime((AppDownloadTask) object1, (AppDownloadTask) object2);
    }
}
