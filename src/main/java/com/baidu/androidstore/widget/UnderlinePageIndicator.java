/*
 * Draws one underline segment per page across the view's padded width, placed at currentItem. With
 * a drawable set, the segment is drawn with that drawable; otherwise it is drawn as a rectangle in
 * the paint's color. When fading is switched on, a self-reposting runnable lowers the paint alpha
 * by fadeStep every 30 ms until zero; switching it off cancels that and restores full opacity.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public class UnderlinePageIndicator extends View {

    boolean fades;

    /**
     * Alpha drop per 30 ms tick, derived from fadeLength in setFadeLength.
     */
    int fadeStep;

    Drawable indicatorDrawable;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float activePointerX = -1;
    private int activePointerId = -1;

    private int currentItem;

    private int fadeDelay;

    private int fadeLength;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (fades) {
                int alpha = Math.max(paint.getAlpha() - fadeStep, 0);
                paint.setAlpha(alpha);
                invalidate();
                if (alpha > 0) {
                    postDelayed(this, 30);
                }
            }
        }
    };

    private int pageCount = 0;

    private float positionOffset;

    private int touchSlop;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the setup is skipped, so the paint keeps its default color and
        // fadeStep stays 0.
        if (isInEditMode()) {
            return;
        }

        setFades(false);
        setSelectedColor(android.graphics.Color.WHITE);
        setFadeDelay(500);
        setFadeLength(200);

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration
                .get(context));
    }

    public int getFadeDelay() {
        return fadeDelay;
    }

    public int getFadeLength() {
        return fadeLength;
    }

    public boolean getFades() {
        return fades;
    }

    public int getSelectedColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pageCount == 0) {
            return;
        }

        // An out-of-range item is clamped to the last page; setCurrentItem invalidates, so the
        // clamped segment is drawn on the next pass.
        if (currentItem >= pageCount) {
            setCurrentItem(pageCount - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int width = getWidth() - paddingLeft - getPaddingRight();
        // Example: inner width 300 and 3 pages give 100 per page; currentItem 1 with
        // positionOffset 0 gives left 102 and right 199, so segments are inset 2 px on the left
        // and end 1 px before the next slot.
        final float pageOffset = width / (pageCount * 1.0f);
        final float left = paddingLeft + (currentItem + positionOffset) * pageOffset
                + 2.0f;
        final float right = left + pageOffset - 3.0f;
        final float top = getPaddingTop() + 1;
        final float bottom = getHeight() - getPaddingBottom() - 2;

        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds((int) left, (int) top, (int) right,
                    (int) bottom);
            indicatorDrawable.draw(canvas);
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    public void setFadeDelay(int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    public void setFadeLength(int fadeLength) {
        this.fadeLength = fadeLength;
        // Integer math: fadeLength 200 gives 200/30 = 6 and step 255/6 = 42, so alpha reaches 0 on
        // the seventh 30 ms tick. fadeLength must be at least 30, since smaller values make the
        // divisor zero.
        fadeStep = 255 / (this.fadeLength / 30);
    }

    public void setFades(boolean fades) {
        // Acts only on a change: turning on starts fading from the current alpha, and turning off
        // cancels pending ticks and resets alpha to 255.
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(255);
                invalidate();
            }
        }
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
        invalidate();
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSelectedColor(int selectedColor) {
        paint.setColor(selectedColor);
        invalidate();
    }
}
