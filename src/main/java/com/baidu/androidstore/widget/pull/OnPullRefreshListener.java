package com.baidu.androidstore.widget.pull;

/**
 * Hears a pull-to-refresh view asking for fresh content (pulled down at its start) or more
 * content (pulled up at its end).
 */
public interface OnPullRefreshListener {
    void onPullDownRefresh(PullRefreshBase refreshView);

    void onPullUpRefresh(PullRefreshBase refreshView);
}
