/*
 * Draws an optional indicator image on top of TextView's normal text rendering. At construction
 * the styled attributes give the indicator's size, paddings, position code and drawable resource,
 * and the drawable is rendered once into a cached bitmap, so later draws only blit that bitmap.
 * Nothing is painted until setShowIndicator(true) is called, and onDraw handles position code 3
 * only, centering the bitmap horizontally above the bottom padding.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.baidu.androidstore.Styleable;

public class CustomTextView extends TextView {
    /**
     * Tag for the debug line written on each indicator draw.
     */
    private static final String logTag = CustomTextView.class.getSimpleName();

    /**
     * ARGB_8888 keeps the drawable's alpha channel in the cached bitmap.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    // Indicator
    private int drawableResId;
    private Drawable indicatorDrawable;
    private Bitmap indicatorBitmap;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorPaddingTop;
    private int indicatorPaddingLeft;
    private int indicatorPaddingRight;
    private int indicatorPaddingBottom;
    private int indicatorGravity;
    /**
     * Off by default; only setShowIndicator changes it, and onDraw skips the indicator while it is
     * false.
     */
    private boolean showIndicator = false;

    private Context context;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    /**
     * Renders the drawable into an ARGB_8888 bitmap of the indicator size. A size of -1 is
     * replaced by the drawable's intrinsic size. Returns null for a null drawable, a zero
     * indicator size, or when the allocation runs out of memory.
     */
    private Bitmap createIndicatorBitmap(Drawable drawable) {
        Bitmap result = null;
        if (drawable != null) {
            try {
                // The size fields themselves are overwritten, so a -1 is resolved once and
                // onDraw's nonzero checks see the final pixel size; for example, a width of -1
                // with a 48-pixel intrinsic width becomes 48.
                indicatorWidth = (indicatorWidth == -1 ? indicatorDrawable
                        .getIntrinsicWidth() : indicatorWidth);
                indicatorHeight = (indicatorHeight == -1 ? indicatorDrawable
                        .getIntrinsicHeight() : indicatorHeight);
                // A zero size, which is the attribute default when no width or height is given,
                // produces no bitmap instead of a zero-sized allocation.
                if (indicatorWidth == 0 || indicatorHeight == 0) {
                    return null;
                }

                Bitmap outBitmap = Bitmap.createBitmap(indicatorWidth,
                        indicatorHeight, bitmapConfig);

                Canvas canvas = new Canvas(outBitmap);

                // Bounds match the bitmap, so the drawable is scaled to fill the indicator size
                // exactly.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas); // draw to the canvas
                return outBitmap;
            } catch (OutOfMemoryError e) {
                // swallow
                return null;
            }
        }
        return result;
    }

    /**
     * Fills every field onDraw reads and builds the cached bitmap; it runs from the constructor,
     * so all of this is in place before the first draw.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.CustomTextView);

        // Indicator styles
        indicatorWidth = a.getDimensionPixelSize(Styleable.CustomTextView_drawWidth, 0);
        indicatorHeight = a.getDimensionPixelSize(Styleable.CustomTextView_drawHeight, 0);
        indicatorPaddingTop = a.getDimensionPixelSize(Styleable.CustomTextView_drawPaddingTop, 0);
        indicatorPaddingLeft = a.getDimensionPixelSize(Styleable.CustomTextView_drawPaddingLeft, 0);
        indicatorPaddingRight = a.getDimensionPixelSize(Styleable.CustomTextView_drawPaddingRight, 0);
        indicatorPaddingBottom = a.getDimensionPixelSize(Styleable.CustomTextView_drawPaddingBottom, 0);
        // -1 means no position code; onDraw then draws nothing because it handles only 3.
        indicatorGravity = a.getInt(Styleable.CustomTextView_drawPos, -1);
        // -1 means no drawable resource, which leaves indicatorDrawable and the bitmap null.
        drawableResId = a.getResourceId(Styleable.CustomTextView_drawRes, -1);
        if (drawableResId != -1) {
            indicatorDrawable = this.context.getResources().getDrawable(
                    drawableResId);
        }
        indicatorBitmap = createIndicatorBitmap(indicatorDrawable);
        // Returns the TypedArray to its pool; it must come after the last read from a.
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing needs a drawable, a nonzero size and the show flag; the size fields hold the
        // values already resolved by createIndicatorBitmap.
        if (indicatorDrawable != null && indicatorHeight != 0
                && indicatorWidth != 0 && showIndicator) {
            int bottom, top, left, availableWidth, tranX, tranY;
            bottom = getBottom();
            top = getTop();
            left = getLeft();
            // Width of the view (right minus left) after both horizontal paddings are removed.
            availableWidth = getRight() - left - indicatorPaddingRight
                    - indicatorPaddingLeft;

            // gravity 3: draw the indicator horizontally centered at the bottom
            if (indicatorGravity == 3) {
                // save and restore keep the translation from affecting later drawing on the same
                // canvas.
                canvas.save();
                // Adding the paddings back gives the full view width, so they cancel and the
                // bitmap is centered in the whole view: a 200-pixel view with a 40-pixel indicator
                // gives tranX = 100 - 20 = 80.
                tranX = (availableWidth + indicatorPaddingLeft
                        + indicatorPaddingRight) / 2 - indicatorWidth / 2;
                // Puts the bitmap's bottom edge indicatorPaddingBottom above the view's bottom; a
                // height of 120, padding 4 and indicator height 10 give tranY = 120 - 4 - 10 =
                // 106.
                tranY = bottom - top - indicatorPaddingBottom - indicatorHeight;
                Log.d(logTag, " tranX : " + tranX + " tranY :" + tranY);
                canvas.translate(tranX, tranY);
                canvas.drawBitmap(indicatorBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }

    /**
     * Show or hide the indicator
     */
    public void setShowIndicator(boolean show) {
        showIndicator = show;
        // invalidate schedules a redraw so the change shows at once.
        invalidate();
    }

}
