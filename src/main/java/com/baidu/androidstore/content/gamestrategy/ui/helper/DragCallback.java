/*
 * SwipeDetector calls canHandle on a down event, then onDragStart, then onDrag for each Y change,
 * and finally onRelease.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.view.MotionEvent;

public interface DragCallback {
    boolean canHandle(MotionEvent event);
    void onDragStart(float downY);
    void onDrag(float curY, float dragDeltaY);
    void onRelease(boolean isFling, float velocity);
}
