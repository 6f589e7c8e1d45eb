package com.baidu.androidstore.tools.clean;

import java.util.Comparator;

public class CleanItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((ApkFileInfo) o1, (ApkFileInfo) o2);
    }

    /**
     * Sorts by file name ignoring case, then newest modification time first. An item with a null
     * name sorts before one with a name; two null names skip the name step.
     */
    public int compareItems(ApkFileInfo t1, ApkFileInfo t2) {
        int result = 0;
        if (t1.fileName != null && t2.fileName != null) {
            result = t1.fileName.compareToIgnoreCase(t2.fileName);
        } else if (t1.fileName != null || t2.fileName != null) {
            result = t1.fileName == null ? -1 : 1;
        }
        if (result == 0) {
            if (t1.modifiedTime < t2.modifiedTime) {
                result = 1;
            } else if (t1.modifiedTime > t2.modifiedTime) {
                result = -1;
            }
        }
        return result;
    }

}
