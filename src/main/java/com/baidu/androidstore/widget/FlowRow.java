package com.baidu.androidstore.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a FlowLayout: the children that fit side by side in its width.
 */
class FlowRow {

    private final FlowLayout layout;
    private final int maxWidth;
    private final List<View> children = new ArrayList<View>();
    private int usedWidth;
    int height;

    FlowRow(FlowLayout layout, int maxWidth) {
        this.layout = layout;
        this.maxWidth = maxWidth - layout.getPaddingLeft() - layout.getPaddingRight();
    }

    /**
     * Adds the child when it fits after the children already in the row; an empty row takes any
     * child.
     */
    boolean addChild(View child) {
        int width = child.getMeasuredWidth();
        int needed = children.isEmpty() ? width : usedWidth + layout.itemSpacing + width;
        if (!children.isEmpty() && needed > maxWidth) {
            return false;
        }
        children.add(child);
        usedWidth = needed;
        height = Math.max(height, child.getMeasuredHeight());
        return true;
    }

    /**
     * Places the row's children from the left at top y; justified, the space left over is shared
     * out between the children so the row fills its width.
     */
    void layoutRow(boolean justified, int y) {
        int count = children.size();
        int extra = justified && count > 0 ? (maxWidth - usedWidth) / count : 0;
        int x = layout.getPaddingLeft();
        for (View child : children) {
            int width = child.getMeasuredWidth() + Math.max(0, extra);
            if (extra > 0) {
                child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
                                View.MeasureSpec.EXACTLY));
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width + layout.itemSpacing;
        }
    }
}
