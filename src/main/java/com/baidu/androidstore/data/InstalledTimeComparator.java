/*
 * Orders AppUpdateInfo entries by installed time, newest first. For example, times 200 and 100
 * give -1, so the later install sorts ahead.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

import java.util.Comparator;

class InstalledTimeComparator implements Comparator {

    public int compareByInstalledTime(AppUpdateInfo o1, AppUpdateInfo o2) {
        long t1 = o1.getInstalledTime();
        long t2 = o2.getInstalledTime();
        // Reversed arguments give descending order without subtraction.
        return (t2 < t1) ? -1 : ((t2 == t1) ? 0 : 1);
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Any element that is not an AppUpdateInfo makes this cast throw ClassCastException.
        return compareByInstalledTime((AppUpdateInfo) object1, (AppUpdateInfo) object2);
    }
}
