package com.baidu.androidstore.utils;

import android.widget.AbsListView;

/**
 * Follows the range of visible list positions and reports each position that leaves it.
 */
public abstract class ItemVisibilityTracker {
    private int firstVisible = -1;
    private int lastVisible = -1;

    public abstract void onItemLeave(int position);

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @param rereport true when the range is reported again without a scroll (after a data change)
     * @param notifyLeave whether positions that left the range are reported
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            boolean rereport, boolean notifyLeave) {
        int last = firstVisibleItem + visibleItemCount - 1;
        if (!rereport && firstVisibleItem == firstVisible && last == lastVisible) {
            return;
        }
        if (notifyLeave && firstVisible >= 0) {
            for (int p = firstVisible; p <= lastVisible; p++) {
                if (p < firstVisibleItem || p > last) {
                    onItemLeave(p);
                }
            }
        }
        firstVisible = firstVisibleItem;
        lastVisible = last;
    }
}
