/*
 * Arranges child views left to right in rows, starting a new row when the current FlowRow rejects
 * a child, and shows at most maxLines rows. onMeasure rebuilds the rows list on every pass and
 * adds up the heights of the rows that are shown. onLayout then walks that same list, so layout
 * depends on a measure pass having run first. When justified is true, every shown row except the
 * last is laid out justified.
 */
package com.baidu.androidstore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.Styleable;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局，子View按行排列，可限制最大行数，支持两端对齐
 */
@SuppressLint("DrawAllocation")
public class FlowLayout extends ViewGroup {

    /* 行间距 */
    private int lineSpacing;

    /* 同一行的子View间空隙 */
    int itemSpacing;

    /* 该容器最多允许的行数 */
    private int maxLines = 2;

    /* 是否支持填补空隙 */
    private boolean justified = true;

    /* 容器中的所有行 */
    private List<FlowRow> rows = new ArrayList<FlowRow>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FlowLayout);
        try {
            // Both spacings fall back to 5 pixels, and justification to true, when the XML leaves
            // these attributes unset.
            lineSpacing = a.getDimensionPixelOffset(Styleable.FlowLayout_fl_verticalChildSpace, 5);
            itemSpacing = a.getDimensionPixelOffset(Styleable.FlowLayout_fl_horizontalChildSpace, 5);
            justified = a.getBoolean(Styleable.FlowLayout_fl_isDistributionSpace, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out children by calculated positions
        int rowCount = rows.size();
        // Rows past maxLines stay in the list, but this pass never positions them or their
        // children.
        if (rowCount >= maxLines) {
            // Cuts off unnecessary rows
            rowCount = maxLines;
        }
        int y = getPaddingTop();
        for (int row = 0; row < rowCount; row++) {
            FlowRow flowRow = rows.get(row);
            if (!justified || row == rowCount - 1) {
                // The last row is never justified
                flowRow.layoutRow(false, y);
            } else {
                flowRow.layoutRow(true, y);
            }
            // Each row starts below the previous row's height plus lineSpacing. For example, rows
            // 40 and 30 high with spacing 5 start at top padding + 0 and top padding + 45.
            y += flowRow.height + lineSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        rows.clear();
        FlowRow row = new FlowRow(this, maxWidth);
        View child;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A false return means the child did not go into the current row. That row is stored,
            // and the child opens a fresh row; the return value of that second call is not
            // checked.
            if (!row.addChild(child)) {
                rows.add(row);
                row = new FlowRow(this, maxWidth);
                row.addChild(child);
            }
        }
        // Adds the row still being filled. With no children, this is an empty row.
        if (!rows.contains(row)) {
            // Adds the last row
            rows.add(row);
        }

        // Computes the flow layout height, considering layout height at the
        // same time
        int flowHeight = 0;
        int rowCount = rows.size();
        if (rowCount >= maxLines) {
            // Cuts off unnecessary rows
            rowCount = maxLines;
        }
        // Spacing is counted only between rows. Three rows of 40 with maxLines 2 and spacing 5
        // give 40 + 5 + 40 = 85, before padding is added.
        for (int i = 0; i < rowCount; i++) {
            flowHeight += rows.get(i).height;
            if (i != rowCount - 1) {
                flowHeight += lineSpacing;
            }
        }
        int resolveHeight;
        // An exact height spec is used as is; otherwise top and bottom padding are added to the
        // content height. The width is always the spec size, whatever its mode.
        if (heightMode == MeasureSpec.EXACTLY) {
            resolveHeight = maxHeight;
        } else {
            resolveHeight = flowHeight + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(maxWidth, resolveHeight);
    }

    /**
     * The new limit is read by the next onMeasure and onLayout.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }


}
