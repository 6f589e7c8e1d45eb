/*
 * Orders AlertWindowInfo entries by ascending rank: rank 3 against rank 5 gives -2, so the rank 3
 * entry sorts first.
 */
package com.baidu.androidstore.entrance.alertwindow;

import java.util.Comparator;

class AlertWindowRankComparator implements Comparator<AlertWindowInfo> {

    public int compareByRank(AlertWindowInfo lhs, AlertWindowInfo rhs) {
        if (lhs != null && rhs != null) {
            return lhs.rank - rhs.rank;
        } else {
            return -1;
        }
    }

    @Override
    public int compare(AlertWindowInfo lhs, AlertWindowInfo rhs) {
        return compareByRank(lhs, rhs);
    }
}
