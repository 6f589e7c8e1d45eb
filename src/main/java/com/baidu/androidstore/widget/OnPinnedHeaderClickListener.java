package com.baidu.androidstore.widget;

import android.view.View;

/**
 * listener for listen the pinned the click event which can be TextView,View or
 * else.
 */
public abstract interface OnPinnedHeaderClickListener {

    /**
     * This method will be invoked when the pinned header be clicked.
     * 
     * @param pinnedListView
     * @param position
     * @param pinnedHeaderView e.g. TextView,View
     */
    void onPinnedHeaderClick(PinnedSectionListView2 pinnedListView, int position,
            View pinnedHeaderView);
}
