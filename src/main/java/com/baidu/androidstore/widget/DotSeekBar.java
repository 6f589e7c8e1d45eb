/*
 * Draws four evenly spaced dots beneath a SeekBar's own track and thumb, coloring the dots the
 * progress has passed. The constructor fixes a horizontal inset from dimension resources, with one
 * formula from Honeycomb on and another before it, and onDraw spreads the dots across the width
 * left between the two insets.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.baidu.androidstore.R;

public class DotSeekBar extends SeekBar {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotWidth = (int) getResources().getDimension(
            R.dimen.seekbar_dot_width);
    private final int thumbWidth = (int) getResources().getDimension(
            R.dimen.seekbar_thumb_width);
    private int dotOffset = 0;

    public DotSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dotOffset = (thumbWidth) / 2
                    - (int) getResources().getDimension(
                            R.dimen.seekbar_dot_padding1);
        } else {
            dotOffset = dotWidth / 2
                    + +(int) getResources().getDimension(
                            R.dimen.seekbar_dot_padding2);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Track width between the insets; zero leaves nothing to lay out, so neither the dots nor
        // the SeekBar itself are drawn.
        int trackWidth = getWidth() - (dotOffset * 2);
        if (trackWidth == 0)
            return;
        // Three gaps separate four dots: a 300-pixel track puts dots at offsets 0, 100, 200 and
        // 300.
        float width = (float) (trackWidth / 3.0);
        int cY = getHeight() / 2;

        for (int i = 0; i < 4; i++) {
            float cX = dotOffset + i * width;
            // Progress is scaled as a percentage of the track; progress 50 on a 300-pixel track
            // reaches 150, so the dots at offsets 0 and 100 get the highlight color. The first dot
            // is highlighted whenever progress is above zero.
            int color = ((float) (getProgress() * trackWidth / 100.0)) > (cX - dotOffset) ? 0xFF008AFF
                    : 0xFFB6B6B6;
            paint.setColor(color);
            canvas.drawCircle(cX, cY, dotWidth / 2f, paint);
        }
        // Called after the dots so the track and thumb are painted over them.
        super.onDraw(canvas);
    }
}
