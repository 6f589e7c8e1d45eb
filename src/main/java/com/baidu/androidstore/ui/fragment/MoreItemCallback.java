/*
 * Callback for the show animation of a row's action area. When the animation starts, it marks the
 * task started and makes this row the fragment's pending row, so later taps or touches below the
 * list can collapse it.
 */
package com.baidu.androidstore.ui.fragment;

import android.view.View;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.widget.ScrollListener;

class MoreItemCallback implements ScrollListener {
    final DownloadMgrFragment fragment;
    final AppDownloadTask task;
    final View view;

    MoreItemCallback(DownloadMgrFragment fragment, AppDownloadTask task, View view) {
        this.fragment = fragment;
        this.task = task;
        this.view = view;
    }

    @Override
    public void onScrollStart() {
        task.setStarted(true);
        fragment.pending = new PendingClick(view, task);
    }

    @Override
    public void onScrollEnd() {
    }
}
