/*
 * Tracks the visible window of the multi-column wallpaper list and, when scrolling settles at the
 * end with no load running, asks the fragment to load the next page. Each idle state also queues a
 * ClampRunnable on the list.
 */
package com.baidu.androidstore.content.wallpaper;

import android.widget.AbsListView;

import com.baidu.androidstore.widget.multilv.MultiColumnAbsListView;
import com.baidu.androidstore.widget.multilv.OnMultiColumnScrollListener;

class ScrollListener implements OnMultiColumnScrollListener {
    int firstVisibleItem;
    int lastVisibleItem;
    int totalItemCount;
    final WallpaperFragment fragment;

    ScrollListener(WallpaperFragment fragment) {
        this.fragment = fragment;
        lastVisibleItem = 0;
        totalItemCount = 0;
        firstVisibleItem = 0;
    }

    @Override
    public void onScrollStateChanged(MultiColumnAbsListView view, int scrollState) {
        if (!fragment.loading) {
            if ((this.lastVisibleItem >= this.totalItemCount) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                fragment.loadData();
            }
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (fragment.wallpaperList != null) {
                fragment.wallpaperList.post(new ClampRunnable(this));
            }
        }
    }

    @Override
    public void onScroll(MultiColumnAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible position, e.g. first 20 with 10 visible gives 30, which equals
        // a total of 30 and so triggers a load at idle.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;
    }
}
