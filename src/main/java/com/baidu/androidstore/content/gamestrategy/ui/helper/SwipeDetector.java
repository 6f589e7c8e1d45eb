/*
 * Turns MotionEvents into vertical drag callbacks. Before a drag begins, handleTouch forwards each
 * event to handleTouchAt. That method records an accepted down point and turns a mainly vertical
 * move into a drag through onDragStart. While dragging, handleTouch reports each Y change through
 * onDrag and feeds a VelocityTracker; on up or cancel it calls onRelease and then resets. The top
 * bound given to handleTouchAt is stored and reused by later handleTouch calls.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class SwipeDetector {

    private DragCallback callback;
    private boolean touching;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * When true, downs above topBound are ignored and any mainly vertical move starts a drag. When
     * false, canHandle must accept the down, and the move must go downward by more than touchSlop.
     */
    private boolean startFromTop = true;
    private VelocityTracker velocityTracker;

    private int topBound;

    private SwipeDetector() {
    }

    public SwipeDetector(Context context, DragCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.callback = callback;
    }

    private void resetState() {
        dragging = false;
        touching = false;
        // A value of -1 marks that there is no previous Y, so the first onDrag after a reset
        // reports a delta of 0. A downY of -1 fails the downY > 0 check until a new down is
        // accepted.
        lastY = -1;
        downY = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public float getDownY() {
        return downY;
    }

    public void setStartFromTop(boolean startFromTop) {
        this.startFromTop = startFromTop;
    }

    public boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        if (touching) {
            if (!dragging) {
                // This returns before velocity tracking, so the tracker only sees events that
                // arrive after the drag has started.
                handleTouchAt(event, topBound);
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                lastY = event.getY();
            }
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        float velocityX, velocityY;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (dragging && y != lastY) {
                    // For example, with lastY -1 and y 300 this reports (300, 0); the next move to
                    // 310 reports (310, 10).
                    float dragDeltaY = lastY == -1 ? 0 : y - lastY;
                    callback.onDrag(y, dragDeltaY);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 其余手指与抬起的手指速度方向相反时清空速度
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int actionIdx = event.getActionIndex();
                int actionId = event.getPointerId(actionIdx);
                velocityX = velocityTracker.getXVelocity(actionId);
                velocityY = velocityTracker.getYVelocity(actionId);
                for (int i = 0; i < pointerCount; i++) {
                    if (i == actionIdx) {
                        continue;
                    }
                    int id = event.getPointerId(i);
                    float vX = velocityTracker.getXVelocity(id);
                    float vY = velocityTracker.getYVelocity(id);
                    if ((velocityX * vX + velocityY * vY) < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityX = 0;
                    boolean isFling = false;
                    // Only a real up measures velocity; a cancel releases with no fling and a
                    // velocity of 0. Here velocityX receives the Y velocity of the first pointer,
                    // so -2000 px/s is an upward fling whenever minFlingVelocity is below 2000.
                    if (action == MotionEvent.ACTION_UP) {
                        VelocityTracker tracker = velocityTracker;
                        int pointerId = event.getPointerId(0);
                        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        velocityX = tracker.getYVelocity(pointerId);
                        isFling = (Math.abs(velocityX) > minFlingVelocity);
                    }
                    callback.onRelease(isFling, velocityX);
                }
                resetState();
                break;
        }
        return true;
    }

    public boolean handleTouchAt(MotionEvent event, int topBound) {
        this.topBound = topBound;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This evaluates to canHandle || startFromTop, and canHandle is called on every
                // down. For example, with startFromTop set and topBound 200, a down at y 150 is
                // ignored and a down at y 250 is recorded.
                if (callback.canHandle(event) && !startFromTop || startFromTop) {
                    if (!(startFromTop && y < topBound)) {
                        downX = x;
                        downY = y;
                    } else {
                        return dragging;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with startFromTop false, a touchSlop of 16 and a down at y 300, a
                // move to y 320 with little sideways motion starts the drag. An upward move never
                // starts one in this mode.
                if (downY > 0 && !dragging) {
                    float deltaY = y - downY;
                    float deltaX = x - downX;
                    if ((!startFromTop && deltaY > touchSlop || startFromTop)
                            && Math.abs(deltaY) > Math.abs(deltaX)) {
                        dragging = true;
                        callback.onDragStart(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    callback.onRelease(false, 0);
                }
                resetState();
                break;
        }
        return dragging;
    }

    public float getLastY() {
        return lastY;
    }
}
