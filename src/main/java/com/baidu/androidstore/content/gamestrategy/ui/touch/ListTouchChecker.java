/*
 * Decides whether a touch should go past a list. It passes only when the touch lands inside the
 * list's visible on-screen area while the list is scrolled fully to the top. A list with no
 * adapter, or with an empty one, always passes.
 */
package com.baidu.androidstore.content.gamestrategy.ui.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * @file: ListTouchChecker
 * @description: List 的 Touch 事件检查者
 */
public class ListTouchChecker {

    private final int[] location = new int[2];
    private final Rect visibleRect = new Rect();

    /**
     * 检查Touch事件是否落在列表可见区域内且列表位于顶部，列表为空时返回true
     *
     * @param event    当前Touch事件
     * @param listView 列表
     */
    public boolean shouldPassTouch(MotionEvent event, AbsListView listView) {
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            return true;
        }
        boolean ret = false;
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // The visible rect is in screen coordinates, like the raw point; for example, rect top 200
        // and raw Y 250 give local y 50.
        listView.getGlobalVisibleRect(visibleRect);
        if (visibleRect.contains(rawX, rawY)) {
            float x = rawX - visibleRect.left;
            float y = rawY - visibleRect.top;
            ret = isAtListTop(listView, x, y);
        }
        return ret;
    }

    /**
     * 检查listView是否已经在顶部
     *
     * @param listView 列表
     */
    public boolean isAtListTop(View listView, float x, float y) {
        AbsListView absListView = (AbsListView) listView;
        if (absListView.getCount() == 0) {
            return true;
        } else {
            if (absListView.getFirstVisiblePosition() == 0) {
                final View top = absListView.getChildAt(0);
                // For example, with top padding 8, a first child at top 8 counts as at the top and
                // one at top 3 does not; having no child also counts as not at the top.
                return (top != null) && (top.getTop() >= absListView.getPaddingTop());
            } else {
                return false;
            }
        }
    }

}
