/*
 * Turns touch gestures into drags of a DragHandleView's handle. onDown starts a drag only when the
 * touch's x lies between the handle's edges, and onScroll then moves the handle by each scroll
 * step. Both work on the view's dragging flag and listener fields directly.
 */
package com.baidu.androidstore.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures of a DragHandleView: a touch on the handle grabs it, scrolling then moves it.
 */
class HandleGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final DragHandleView view;

    HandleGestureListener(DragHandleView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        float x = e.getX();
        // A touch outside the handle returns false and leaves dragging unchanged.
        if (x < view.getHandleLeft() || x > view.getHandleRight()) {
            return false;
        }
        view.dragging = true;
        if (view.moveListener != null) {
            view.moveListener.onDragStart();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!view.dragging) {
            return false;
        }
        // distanceX is the previous x minus the current one, so it is positive when the finger
        // moves left; the cast truncates fractions.
        view.moveBy((int) distanceX);
        return true;
    }
}
