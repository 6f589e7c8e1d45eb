/*
 * Margin layout params for the sliding panel's children; PanelDragCallback.tryCaptureView casts
 * each child's params to this type and lets the helper capture only children whose slideable flag
 * is set.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout parameters for the children of the sliding panel layout.
 */
public class SlidingPanelLayoutParams extends ViewGroup.MarginLayoutParams {
    private static final int[] ATTRS = new int[] {
        android.R.attr.layout_weight
    };

    boolean slideable;

    boolean dimWhenSliding;

    public SlidingPanelLayoutParams() {
        // Default params match the parent in both width and height.
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public SlidingPanelLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        final TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
        a.recycle();
    }

    public SlidingPanelLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public SlidingPanelLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
