/*
 * Draws a right triangle (red unless setFlagBackground changes it) in the top-left corner, with
 * the view's text rotated on top of it. Both are rendered once into a cached bitmap, and later
 * draws reuse that bitmap. The cache is built lazily in onDraw and cleared by each setter that
 * changes the color, angle or text, so the next redraw rebuilds it. Detaching recycles the cache,
 * and onMeasure makes the view square by using the measured width for both sides.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;

public class RotateTextView extends TextView {

    private int flagColor = Color.RED;
    private int degrees = 0;
    /**
     * Side length in pixels of the cached bitmap and the triangle, read from a dimension resource
     * in both constructors; it does not follow the measured size.
     */
    private int size = 0;
    private Bitmap cachedBitmap;

    public RotateTextView(Context context) {
        super(context, null);
        size = (int) getResources().getDimension(R.dimen.listview_item_corner_icon_w);
    }

    public RotateTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RotateTextView);
        degrees = a.getDimensionPixelSize(Styleable.RotateTextView_degree, 0);
        a.recycle();
        size = (int) getResources().getDimension(R.dimen.listview_item_corner_icon_w);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cachedBitmap != null) {
            // Recycling frees the pixels, and nulling the field makes a reattached view rebuild
            // the cache in onDraw instead of drawing a recycled bitmap.
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text, color and angle are drawn only while the cache is empty; after that, each frame
        // only copies the bitmap.
        if (cachedBitmap == null) {
            cachedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // draw the corner triangle and the rotated text into the cached bitmap
            Canvas canvas_second = new Canvas(cachedBitmap);
            Path path = new Path();
            // The vertices are top-left, top-right and bottom-left of the size square, so the fill
            // covers its upper-left half.
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(0, size);
            path.close();
            Paint p = new Paint();
            p.setColor(flagColor);
            p.setStyle(Paint.Style.FILL);
            canvas_second.drawPath(path, p);

            canvas_second.save();
            // Shifts to the text's padding origin, then rotates about the view's center; anything
            // that falls outside the size-by-size bitmap is clipped.
            canvas_second.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            canvas_second.rotate(this.degrees, getWidth() / 2f, getHeight() / 2f);

            // TextView paints its text into the bitmap instead of the screen canvas.
            super.onDraw(canvas_second);

            canvas_second.restore();
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is replaced by the measured width, so the view is square whatever the text
        // height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setDegrees(final int degrees) {
        this.degrees = degrees;
        // Clearing the cache makes the invalidated onDraw redraw at the new angle.
        cachedBitmap = null;
        invalidate();
    }

    public void setFlagBackground(int color) {
        flagColor = color;
        cachedBitmap = null;
        invalidate();
    }

    public void setTextAndRefresh(CharSequence text) {
        cachedBitmap = null;
        // The cache is cleared before setText so the redraw that setText causes picks up the new
        // text.
        super.setText(text);
    }
}
