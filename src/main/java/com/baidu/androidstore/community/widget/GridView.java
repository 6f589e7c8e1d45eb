/*
 * Extends the platform GridView so it measures its full content height, letting every row show
 * inside a scrolling parent. It also declines touches that fall between items, so an enclosing
 * view can handle them.
 */
package com.baidu.androidstore.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;

public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 gives the largest size that fits the 30 size bits of
        // a MeasureSpec, so the grid reports the full height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return (isClickable() || isLongClickable());
        }

        final int touchX = (int) evt.getX();
        final int touchY = (int) evt.getY();
        if (pointToPosition(touchX, touchY) == AdapterView.INVALID_POSITION) {
            // The event still reaches the grid, but returning false lets the parent handle touches
            // on empty space.
            super.onTouchEvent(evt);
            // touches not on items should not be consumed
            return false;
        }

        return super.onTouchEvent(evt);
    }

}
