package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

import java.util.Comparator;

class ValueComparator implements Comparator {

    public int compareValue(AppUpdateInfo s1, AppUpdateInfo s2) {
        long t1 = s1.getInstalledTime();
        long t2 = s2.getInstalledTime();
        // Reversed arguments give descending order without subtraction.
        return (t2 < t1) ? -1 : ((t2 == t1) ? 0 : 1);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareValue((AppUpdateInfo) object1, (AppUpdateInfo) object2);
    }
}
