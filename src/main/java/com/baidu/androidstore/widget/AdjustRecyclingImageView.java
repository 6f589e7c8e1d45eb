/*
 * Sizes an image view to its drawable's aspect ratio. The platform measures first, then onMeasure
 * keeps one measured side and recomputes the other from the drawable's intrinsic size. Padding is
 * taken out before the ratio is applied and added back after it. The mode is read from the
 * adjustMode attribute at inflation, and setAdjustMode can change it later.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.androidstore.Styleable;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * A RecyclingImageView that sizes itself to its drawable's aspect ratio (banners of the upgrade
 * and operation dialogs, the silent-list header and footer). adjustMode (attribute or
 * setAdjustMode): 0 measures as usual, 1 keeps the measured height and derives the width,
 * 2 keeps the measured width and derives the height.
 */
public class AdjustRecyclingImageView extends RecyclingImageView {

    public static final int ADJUST_NONE = 0;
    public static final int ADJUST_WIDTH = 1;
    public static final int ADJUST_HEIGHT = 2;

    private int adjustMode = ADJUST_NONE;

    public AdjustRecyclingImageView(Context context) {
        super(context);
    }

    public AdjustRecyclingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute and 0 as the default style resource;
        // when the attribute is absent the mode stays 0.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AdjustRecyclingImageView,
                defStyle, 0);
        adjustMode = a.getInt(Styleable.AdjustRecyclingImageView_adjustMode, ADJUST_NONE);
        a.recycle();
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    /**
     * A new layout is requested only on a real change, since the measured size depends on the
     * mode.
     */
    public void setAdjustMode(int mode) {
        if (adjustMode != mode) {
            adjustMode = mode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the measured width and height can be read; every early
        // return keeps the platform's result, including a drawable whose intrinsic size is not
        // positive.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        if (d == null || adjustMode == ADJUST_NONE) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        if (adjustMode == ADJUST_HEIGHT) {
            int width = getMeasuredWidth();
            int content = width - getPaddingLeft() - getPaddingRight();
            // Example: measured width 400, 10px padding on each side, a 300x150 drawable:
            // 380*150/300 = 190, plus 20 padding gives height 210; integer division rounds down.
            int height = content * dh / dw + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(width, height);
        } else if (adjustMode == ADJUST_WIDTH) {
            int height = getMeasuredHeight();
            int content = height - getPaddingTop() - getPaddingBottom();
            // Example: measured height 120 with no padding and a 300x150 drawable gives width
            // 120*300/150 = 240.
            int width = content * dw / dh + getPaddingLeft() + getPaddingRight();
            setMeasuredDimension(width, height);
        }
    }
}
