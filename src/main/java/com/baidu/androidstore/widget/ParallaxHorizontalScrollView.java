/*
 * A horizontal scroll view that paints its own background drawable shifted by a fraction of the
 * scroll position, so the background moves at a different speed from the content. The background
 * is kept in a field instead of being handed to the superclass; every setter routes to
 * setBackground, which sizes it to the view height and redraws. When auto-align is on, a lifted or
 * cancelled touch starts an animation on a private Scroller toward the nearest section boundary,
 * which computeScroll applies frame by frame while further touches are swallowed. A
 * RecyclingBitmapDrawable background is marked displayed while it is set, and not displayed when
 * it is replaced or the view is detached.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.baidu.androidstore.Styleable;

public class ParallaxHorizontalScrollView extends HorizontalScrollView {

    private Scroller scroller;
    private Drawable background;
    /**
     * Fraction of scrollX the background is shifted by in onDraw; the attribute constructor can
     * replace the 0.7 default.
     */
    private float parallaxFactor = 0.7f;

    private boolean autoAlign = false;
    private int sectionCount = 4;
    /**
     * Section width in pixels; when not positive, alignToSection derives it as the view width over
     * sectionCount, e.g. 1080 / 4 = 270.
     */
    private int widthPerSection;

    public ParallaxHorizontalScrollView(Context context) {
        super(context);
    }

    public ParallaxHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Styleable.ParallaxHorizontalScrollView);
        // Falls back to 0.7 when the attribute is absent; recycle releases the TypedArray for
        // reuse.
        parallaxFactor = typedArray.getFloat(Styleable.ParallaxHorizontalScrollView_parallaxFactor, 0.7f);
        typedArray.recycle();
    }

    public ParallaxHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sizes the background to the view height while keeping the drawable's aspect ratio; while the
     * height is still 0 it does nothing, and onLayout calls it again once the bounds change.
     */
    public void updateBackgroundBounds() {
        if (null != background) {
            int height = getHeight();
            if (height != 0) {
                int width;
                if (background instanceof ColorDrawable) {
                    // A color has no intrinsic size, so a fixed width of 2000 pixels is used.
                    width = 2000;
                } else {
                    // E.g. a 1000x500 image in a 400-high view gives scale 0.5 and width 800.
                    float scale = (float) background.getIntrinsicHeight() / background.getIntrinsicWidth();
                    // A non-positive ratio gives width 0 instead of dividing by it.
                    width = scale > 0.0f ? (int) (height / scale) : 0;
                }
                background.setBounds(0, 0, width, height);
            }
        }
    }

    public void alignToSection() {
        if (autoAlign) {
            if (widthPerSection <= 0) {
                if (sectionCount <= 0) {
                    return;
                }
                widthPerSection = getWidth() / sectionCount;
            }
            int scrollX = getScrollX();
            Log.d("ParallaxHorizontalScrollView", "scrollX:" + scrollX + " widthPerSection:"
                    + widthPerSection);
            // Rounds scrollX to the nearest section boundary: with width 270, scrollX 400 leaves
            // remainder 130, not over 135, so newScrollX is 270, while scrollX 410 leaves 140 and
            // gives 540.
            int scrolledSection = scrollX / widthPerSection;
            int offsetSection = scrollX % widthPerSection > widthPerSection / 2 ? 1 : 0;
            int newScrollX = widthPerSection * scrolledSection + widthPerSection * offsetSection;

            Log.d("ParallaxHorizontalScrollView", "scrolledSection:" + scrolledSection
                    + " offsetSection:" + offsetSection + " newScrollX:" + newScrollX + " %"
                    + scrollX % widthPerSection);

            if (scroller == null) {
                scroller = new Scroller(getContext(), new AccelerateInterpolator());
            }
            // Animates for 200 ms; postInvalidate leads to computeScroll, which steps the scroll.
            scroller.startScroll(scrollX, 0, newScrollX - scrollX, 0, 200);
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame applies the scroller's current position and asks for another frame until
        // computeScrollOffset reports the animation finished.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the setIsDisplayed(true) call made in setBackgroundDrawable.
        if (background instanceof com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) {
            ((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) background).setIsDisplayed(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != background) {
            if (background instanceof ColorDrawable) {
                // special case for color drawables
                background.draw(canvas);
            } else {
                // normal case for everything else
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // The canvas is already shifted by -scrollX for drawing, so adding 0.7 of scrollX
                // back moves the background at 0.3 of the content speed.
                canvas.translate((int) (getScrollX() * parallaxFactor), 0);
                if (background instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) background).getBitmap();
                    // A missing or recycled bitmap is skipped instead of drawn.
                    if (bmp != null && !bmp.isRecycled()) {
                        background.draw(canvas);
                    }
                } else {
                    background.draw(canvas);
                }
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            updateBackgroundBounds();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an alignment animation runs, every touch is reported handled and ignored so it
        // cannot interrupt the animation.
        if (scroller == null || scroller.isFinished()) {
            boolean handled = false;
            int action = event.getAction();
            Log.d("ParallaxHorizontalScrollView", "scrollX:" + getScrollX());
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                // Up and cancel are not passed to the superclass, so it starts no fling from them;
                // alignment runs instead.
                case MotionEvent.ACTION_UP:
                    handled = true;
                    alignToSection();
                    break;
                default:
                    handled = super.onTouchEvent(event);
                    break;
            }
            return handled;
        } else {
            return true;
        }
    }

    public void setAutoAlignSectionWidth(int w) {
        Log.d("ParallaxHorizontalScrollView", "setAutoAlignSectionWidth:" + w);
        // A positive width here skips the width/sectionCount derivation in alignToSection.
        widthPerSection = w;
    }

    @Override
    public void setBackground(Drawable background) {
        // Held only in this field and painted by onDraw, not passed to the superclass.
        this.background = background;
        updateBackgroundBounds();
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        setBackground(new ColorDrawable(color));
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // The old background gets setIsDisplayed(false) only when it is replaced or cleared. Setting the same
        // drawable again still calls setIsDisplayed(true) on it.
        if (background != null && (drawable == null || background != drawable)) {
            if (background instanceof com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) {
                ((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) background).setIsDisplayed(false);
            }
        }
        if (drawable != null) {
            if (drawable instanceof com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) {
                ((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) drawable).setIsDisplayed(true);
            }
        }
        setBackground(drawable);
    }

    @Override
    public void setBackgroundResource(int resid) {
        Drawable d = getContext().getResources().getDrawable(resid);
        setBackground(d);
    }
}
