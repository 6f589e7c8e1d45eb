/*
 * Comparator used by FrequencyDataSource that puts installed apps in ascending order of getIndex()
 * and falls back to a case-insensitive name comparison when indexes tie.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.util.Comparator;

/**
 * Sorts by index, then by name.
 */
class IndexComparator implements Comparator {

    final FrequencyDataSource owner;

    IndexComparator(FrequencyDataSource owner) {
        this.owner = owner;
    }

    public int compareByIndex(InstalledAppInfo o1, InstalledAppInfo o2) {
        int index1 = o1.getIndex();
        int index2 = o2.getIndex();
        // With indexes 2 and 5 the result is -3, so the index-2 app sorts first. Equal indexes
        // give 0 and fall through to the name.
        int index = index1 - index2;
        if (index == 0) {
            return compareByName(o1, o2);
        }
        return index;
    }

    public int compareByName(InstalledAppInfo o1, InstalledAppInfo o2) {
        String s1 = o1.getName();
        // A null name is treated as empty, so it sorts before any non-empty name.
        s1 = s1 == null ? "" : s1;
        String s2 = o2.getName();
        s2 = s2 == null ? "" : s2;

        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByIndex((InstalledAppInfo) object1, (InstalledAppInfo) object2);
    }
}
