/*
 * Collapses the expanded action row when the user touches below the list content. contentHeight
 * comes from measureListHeight: with 5 rows of 100 px it is 540, so a touch at y 600 dismisses the
 * row.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    final DownloadMgrFragment fragment;

    TouchListener(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("UseValueOf")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸点在列表内容以下时，收起展开的操作项
        if (fragment.contentHeight > 0) {
            int value = (int) event.getY();
            if (fragment.contentHeight < value) {
                fragment.dismissPending();
            }
        }
        // Returning false leaves the event to the list's own handling.
        return false;
    }
}
