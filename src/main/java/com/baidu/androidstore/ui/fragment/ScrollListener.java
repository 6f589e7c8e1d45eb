/*
 * Watches scrolling of the download list and, once the view nears the last three items, reports
 * that the related-apps footer was shown. The first report for each fragment also counts statistic
 * 82331467, guarded by the fragment's statReported flag.
 */
package com.baidu.androidstore.ui.fragment;

import android.widget.AbsListView;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.content.related.RelatedAppLoader;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.DownloadListAdapter;

class ScrollListener implements AbsListView.OnScrollListener {
    final DownloadMgrFragment fragment;

    ScrollListener(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Index of the third item from the end; for example, 10 items give 7, and lists of three
        // or fewer items clamp to 0.
        int lastItemIndex = totalItemCount - 2 - 1;
        if (lastItemIndex <= 0) {
            lastItemIndex = 0;
        }
        // Triggers once the visible range reaches that index; for example, first item 3 with 5
        // visible gives 8, which meets 7.
        if (firstVisibleItem + visibleItemCount >= lastItemIndex) {
            if (fragment.adapter == null || !(fragment.adapter instanceof DownloadListAdapter)) {
                return;
            }
            DownloadListAdapter downloadListAdapter = (DownloadListAdapter) fragment.adapter;
            // 从倒数第三项起向前逐项检查
            for (int i = lastItemIndex; i < totalItemCount && i >= 0; i--) {
                Object object = downloadListAdapter.getItem(i);
                if (object == null) {
                    continue;
                }
                if (object instanceof AppDownloadTask) {
                    // reportShown runs once for each non-null task found while the footer is
                    // shown, while the statistic is counted only once.
                    if (downloadListAdapter.isFooterShown()) {
                        if (!fragment.statReported) {
                            fragment.statReported = true;
                            ActionDataManager.putInt(fragment.context, 82331467);
                        }
                        RelatedAppLoader.getInstance(fragment.context).reportShown();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
