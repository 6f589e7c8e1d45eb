/*
 * A plain view that draws a full-width strip and paints the part from the left up to progress/max
 * in the progress color over it. Max and the progress color come from styled attributes with
 * defaults of 100 and green. setProgress clamps its value to 0..max and asks for a redraw.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.androidstore.Styleable;

public class StripProgressBar extends View {
	private Paint paint;
	private int max;
	private int progress;
	/**
	 * Not read from the XML attributes, so only setStripColor changes it.
	 */
	private int stripColor;
	private int stripProgressColor;
	
	public StripProgressBar(Context context) {
		this(context, null);
	}
	
	public StripProgressBar(Context context, AttributeSet set) {
		this(context, set, 0);
	}
	
	public StripProgressBar(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initAttributes(context, set);
	}
	
	private void initAttributes(Context context, AttributeSet set) {
		paint = new Paint();
		TypedArray array = context.obtainStyledAttributes(set, Styleable.storeStripProgressBar);
		max = array.getInt(Styleable.storeStripProgressBar_stripMax, 100);
		stripProgressColor = array.getColor(Styleable.storeStripProgressBar_stripProgressColor, Color.GREEN);
		array.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		// Progress 30 with max 100 on a 200-pixel-wide view gives 0.3 * 200 = 60 pixels filled.
		float percent = ((float)progress) / max;
		//画进度
		float progressX = percent * width;
		
		// The background strip is drawn first across the full width, then the progress part is
		// drawn over it from the left edge.
		paint.setColor(stripColor);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(stripProgressColor);
		canvas.drawRect(0, 0, progressX, height, paint);
	}
	
	public int getMax() {
		return max;
	}

	public Paint getPaint() {
		return paint;
	}

	public int getProgress() {
		return progress;
	}

	public int getStripColor() {
		return stripColor;
	}

	public int getStripProgressColor() {
		return stripProgressColor;
	}

	/**
	 * 设置最大值
	 */
	public void setMax(int max) {
		// Only negative values are rejected; a progress above the new max is not clamped until the
		// next setProgress.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置画笔
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * 设置进度
	 */
	public synchronized void setProgress(int progress) {
		// Clamps to 0..max, so 150 with max 100 becomes 100 and -5 becomes 0. postInvalidate makes
		// the call usable from threads other than the UI thread.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	/**
	 * 设置条颜色
	 */
	public void setStripColor(int stripColor) {
		this.stripColor = stripColor;
	}

	/**
	 * 设置进度条颜色
	 */
	public void setStripProgressColor(int stripProgressColor) {
		this.stripProgressColor = stripProgressColor;
	}
	
}
