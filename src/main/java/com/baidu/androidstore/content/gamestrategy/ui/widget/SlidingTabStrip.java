/*
 * Layout of tab views that draws a colored indicator bar under the selected tab and a bottom
 * border across its full width. setSelectedPositionAndOffset stores the page position and the
 * fraction scrolled toward the next page. onDraw uses those values to slide the bar and blend its
 * color between the two tabs. Colors come from a custom TabColorizer when one is set, and
 * otherwise from the built-in SimpleTabColorizer. Setting plain colors through
 * setSelectedIndicatorColors clears the custom colorizer.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final int defaultBottomBorderColor;
    private final SimpleTabColorizer defaultTabColorizer;
    /**
     * onDraw dereferences the child at selectedPosition, so whenever the strip has children this
     * must be a valid index; the offset is the 0 to 1 fraction toward the next page.
     */
    private int selectedPosition;
    private float selectedPositionOffset;
    private TabColorizer customTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, and clearing this flag lets the indicator and
        // the border be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        this.defaultBottomBorderColor = withAlpha(outValue.data, (byte) 38);
        this.defaultTabColorizer = new SimpleTabColorizer();
        this.defaultTabColorizer.setIndicatorColors(new int[]{-1});
        this.bottomBorderThickness = (int) (density * 0.0f);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(this.defaultBottomBorderColor);
        // Indicator height in pixels is 3 dp scaled by density, so 6 px at density 2.
        this.selectedIndicatorThickness = (int) (3.0f * density);
        this.selectedIndicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes each channel with ratio as the weight of color1: ratio 0.25 with red 200 in color1 and
     * 100 in color2 gives 125. Color.rgb returns an opaque color, so any alpha in the inputs is
     * dropped.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0f - ratio;
        return Color.rgb((int) ((((float) Color.red(color1)) * ratio) + (((float) Color.red(color2)) * inverseRatio)), (int) ((((float) Color.green(color1)) * ratio) + (((float) Color.green(color2)) * inverseRatio)), (int) ((((float) Color.blue(color1)) * ratio) + (((float) Color.blue(color2)) * inverseRatio)));
    }

    void setSelectedPositionAndOffset(int position, float offset) {
        this.selectedPosition = position;
        this.selectedPositionOffset = offset;
        invalidate();
    }

    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        this.customTabColorizer = null;
        this.defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int right;
        int left;
        int height = getHeight();
        int childCount = getChildCount();
        TabColorizer tabColorizer = this.customTabColorizer != null ? this.customTabColorizer : this.defaultTabColorizer;
        if (childCount > 0) {
            View selectedTitle = getChildAt(this.selectedPosition);
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // The next tab is blended in only while the offset is positive and a next tab exists,
            // so on the last tab the bar stays put.
            if (this.selectedPositionOffset > 0.0f && this.selectedPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    // Passing nextColor first makes the offset its weight, so the color shifts
                    // fully to the next tab as the offset nears 1.
                    color = blendColors(nextColor, color, this.selectedPositionOffset);
                }
                View nextTitle = getChildAt(this.selectedPosition + 1);
                // Both edges are interpolated linearly: a current tab spanning 0 to 100 and a next
                // tab spanning 100 to 220 at offset 0.5 give a bar from 50 to 160.
                left = (int) ((this.selectedPositionOffset * ((float) nextTitle.getLeft())) + ((1.0f - this.selectedPositionOffset) * ((float) left)));
                right = (int) ((this.selectedPositionOffset * ((float) nextTitle.getRight())) + ((right * (1.0f - this.selectedPositionOffset))));
            }
            this.selectedIndicatorPaint.setColor(color);
            canvas.drawRect((float) left, (float) (height - this.selectedIndicatorThickness), (float) right, (float) height, this.selectedIndicatorPaint);
        }
        canvas.drawRect(0.0f, (float) (height - this.bottomBorderThickness), (float) getWidth(), (float) height, this.bottomBorderPaint);
    }
}
