/*
 * Frame layout that hands touch handling to an optional TouchEventListener and reports layout
 * changes to an optional LayoutChangedListener. When a touch listener is set, its return values
 * alone decide interception and consumption, replacing the FrameLayout defaults. Without a touch
 * listener, the default behavior runs.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchCallbackLayout extends FrameLayout {
    private TouchEventListener touchEventListener;
    private LayoutChangedListener layoutChangedListener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEventListener != null) {
            return touchEventListener.onInterceptTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires only when the bounds changed, so repeated layouts with the same frame stay silent.
        // It passes bottom, which is in parent coordinates and equals the height only when top is
        // 0.
        if (changed && layoutChangedListener != null) {
            layoutChangedListener.onLayoutChanged(bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventListener != null) {
            return touchEventListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setOnLayoutChangedListener(LayoutChangedListener l) {
        layoutChangedListener = l;
    }

    public void setTouchEventListener(TouchEventListener l) {
        touchEventListener = l;
    }
}
