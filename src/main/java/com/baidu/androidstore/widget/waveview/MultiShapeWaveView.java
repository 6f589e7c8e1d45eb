/*
 * Draws water as two filled sine waves clipped to a circle or to the whole view. onDraw sets the
 * clip, turns waterLevelRatio into a y position and calls drawWave twice, drawing the behind wave
 * first and the front wave over it. Each setter stores its value and invalidates, so animating the
 * ratios redraws the view each frame.
 */
package com.baidu.androidstore.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with two waves, one behind the other, filling a circle or a square up to a level.
 * waterLevelRatio is the filled part of the height (0..1); waveShiftRatio moves the waves
 * sideways by that part of the width (animators drive both through their setters).
 */
public class MultiShapeWaveView extends View {

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private WaveShape shape = WaveShape.SQUARE;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    private boolean showWave = true;

    public MultiShapeWaveView(Context context) {
        this(context, null);
    }

    public MultiShapeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setColor(0x6633B5E5);
        frontPaint.setColor(0xCC33B5E5);
    }

    public void setShapeType(WaveShape shape) {
        this.shape = shape;
        invalidate();
    }

    /**
     * The colours of the wave behind and the wave in front.
     */
    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public void setShowWave(boolean show) {
        showWave = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A hidden wave or an unmeasured view draws nothing.
        if (!showWave || w == 0 || h == 0) {
            return;
        }
        canvas.save();
        clip.reset();
        if (shape == WaveShape.CIRCLE) {
            // The circle's diameter is the shorter side and it is centred, so a wide view shows a
            // round tank in its middle.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            clip.addRect(0, 0, w, h, Path.Direction.CW);
        }
        canvas.clipPath(clip);
        // y grows downward, so the level is measured from the top: a height of 200 with ratio 0.5
        // gives y 100, and ratio 0.8 gives y 40.
        float level = h * (1f - waterLevelRatio);
        // The extra 0.25 puts the behind wave a quarter period ahead of the front wave, so the two
        // waves do not line up.
        drawWave(canvas, behindPaint, w, h, level, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, w, h, level, waveShiftRatio);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float level, float shift) {
        // The amplitude is 5% of the height: 10 px for a height of 200, so at level 100 the wave
        // swings between y 90 and 110.
        float amplitude = h * 0.05f;
        path.reset();
        // The path starts at the bottom-left, follows the wave across, then returns along the
        // bottom, so the filled shape is the water below the wave.
        path.moveTo(0, h);
        // Samples every 4 px, and one full sine period spans the width because x/w runs from 0 to
        // 1. When w is not a multiple of 4, the last sample falls short of w and the lineTo(w, h)
        // below closes the gap.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w + shift);
            path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
