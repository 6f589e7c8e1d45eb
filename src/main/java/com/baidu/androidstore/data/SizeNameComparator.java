/*
 * Comparator for SizeDataSource that orders installed apps by descending getSize(). When sizes are
 * equal, it falls back to a case-insensitive name comparison.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.util.Comparator;

/**
 * Sorts by size, largest first, then by name.
 */
class SizeNameComparator implements Comparator {

    final SizeDataSource owner;

    SizeNameComparator(SizeDataSource owner) {
        this.owner = owner;
    }

    public int compareBySize(InstalledAppInfo o1, InstalledAppInfo o2) {
        long v1 = o1.getSize();
        long v2 = o2.getSize();
        // The values are subtracted in reverse to put the largest first. Sizes 100 and 300 give v
        // = 200, which returns 1, so the 300 one comes first.
        long v = v2 - v1;
        if (v == 0) {
            return compareByName(o1, o2);
        }
        // Only the sign is returned, because the long difference may not fit in an int.
        return v > 0 ? 1 : -1;
    }

    public int compareByName(InstalledAppInfo o1, InstalledAppInfo o2) {
        String s1 = o1.getName();
        // A null name is compared as an empty string.
        s1 = s1 == null ? "" : s1;
        String s2 = o2.getName();
        s2 = s2 == null ? "" : s2;

        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareBySize((InstalledAppInfo) object1, (InstalledAppInfo) object2);
    }
}
