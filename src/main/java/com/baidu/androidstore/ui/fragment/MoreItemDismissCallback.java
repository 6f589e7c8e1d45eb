/*
 * Callback for the hide animation of a row's action area. It clears the task's started flag only
 * when the animation ends, so onItemClick sees the row as expanded until then.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.widget.ScrollListener;

class MoreItemDismissCallback implements ScrollListener {
    final DownloadMgrFragment fragment;
    final AppDownloadTask task;

    MoreItemDismissCallback(DownloadMgrFragment fragment, AppDownloadTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollEnd() {
        task.setStarted(false);
    }
}
