package com.baidu.androidstore.widget.pull;

import com.baidu.androidstore.widget.pull.loading.PullViewMode;

/**
 * The look of a pull-to-refresh view's loading header: its labels while pulling, refreshing and
 * ready to release, and its view mode.
 */
public interface PullRefreshHeader {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setViewMode(PullViewMode mode);
}
