/*
 * Comparator for installed apps that orders them by case-insensitive name, and DefaultDataSource
 * sorts with it.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.util.Comparator;

public class NameComparator implements Comparator {

    public int compareName(InstalledAppInfo o1, InstalledAppInfo o2) {
        String s1 = o1.getName();
        // A null name counts as empty, so it sorts before all named apps.
        s1 = s1 == null ? "" : s1;
        String s2 = o2.getName();
        s2 = s2 == null ? "" : s2;

        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareName((InstalledAppInfo) object1, (InstalledAppInfo) object2);
    }

}
