/*
 * Runnable that showPullFailure posts with a 500 ms delay. It shows the chosen failure text with
 * the refresh-failed icon in the pull list's message area.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.R;

class PullFailureTask implements Runnable {
    final HomeCardListFragment fragment;
    final String message;

    PullFailureTask(HomeCardListFragment fragment, String msg) {
        this.fragment = fragment;
        this.message = msg;
    }

    @Override
    public void run() {
        fragment.pullListView.showMessage(message, R.drawable.ic_refresh_failed);
    }
}
