/*
 * Hook that receives touch events and returns a boolean verdict on each.
 */
package com.baidu.androidstore.widget;

import android.view.MotionEvent;

public interface TouchFilter {
    public boolean onFilterTouch(MotionEvent event);
}
