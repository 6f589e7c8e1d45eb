/*
 * Draws a circular progress dial over the normal ImageView content: a full ring in the circle
 * color, then a progress arc starting at twelve o'clock. The arc is either stroked (style 0) or a
 * filled pie wedge (style 1). Colors, ring width, max and style come from styled attributes with
 * defaults. setProgress clamps the value and schedules a redraw that may be requested from any
 * thread.
 */
package com.baidu.androidstore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.androidstore.Styleable;

/**
 * 
 * 自定义圆形进度条表盘样式
 * 
 */
@SuppressLint("DrawAllocation")
public class RoundProgressBar extends ImageView {
	/**
	 * Used by setProgressColorResource; assigned after the chained constructors return.
	 */
	private Context context;

	private Paint paint;

	private int cricleColor;

	private int progressColor;

	private int textColor;

	private float textSize;

	private float roundWidth;

	private int max;

	private int progress;

	private boolean textIsDisplayable;

	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only the three-argument constructor parses attributes; the other two reach it through
		// this(...).
		parseAttributes(context, attrs);
		this.context = context;
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				Styleable.storeRoundProgressBar);
		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(Styleable.storeRoundProgressBar_roundColor, Color.GRAY);
		progressColor = mTypedArray.getColor(Styleable.storeRoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(Styleable.storeRoundProgressBar_textColor, Color.GREEN);
		// The fallbacks for textSize and roundWidth are raw pixels, 15 and 5.
		textSize = mTypedArray.getDimension(Styleable.storeRoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(Styleable.storeRoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(Styleable.storeRoundProgressBar_roundMax, 100);
		textIsDisplayable = mTypedArray.getBoolean(Styleable.storeRoundProgressBar_textIsDisplayable, true);
		// 0 draws a stroked arc and 1 a filled wedge; any other value draws only the ring.
		style = mTypedArray.getInt(Styleable.storeRoundProgressBar_style, 0);
		mTypedArray.recycle();
	}

	public int getCricleColor() {
		return cricleColor;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public int getProgressColor() {
		return progressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre is used for both x and y, so the ring sits in the width-sized square at the
		// top of the view.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Pulling the radius in by half the stroke keeps the ring inside the view: width 100 and
		// roundWidth 10 give centre 50 and radius 45, with the stroke spanning 40 to 50 from the
		// center.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(cricleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		/**
		 * 画圆弧 ，画圆环的进度
		 */

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(progressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius,
				centre + radius); // 用于定义的圆弧的形状和大小的界限

		// 设置进度是实心还是空心
		switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// Start angle -90 is twelve o'clock and the sweep runs clockwise. With integer math,
			// progress 25 of max 100 sweeps 360 * 25 / 100 = 90 degrees, and max 0 sweeps nothing.
			canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A zero-progress wedge is skipped; useCenter true closes the arc into a pie slice.
			if (progress != 0)
				canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}
		}

	}

	public void setCricleColor(int cricleColor) {
		// Color and size setters only store the value, which appears on the next redraw, such as
		// the one setProgress triggers.
		this.cricleColor = cricleColor;
	}

	public synchronized void setMax(int max) {
		// Only a negative max is rejected; zero is allowed and onDraw treats it as no arc. Current
		// progress is not re-clamped here.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		// Clamps into 0..max, so 150 with max 100 stores 100; postInvalidate lets background
		// threads request the redraw.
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

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	public void setProgressColorResource(int id) {
		// Resolves the color resource through the stored context.
		this.progressColor = context.getResources().getColor(id);
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextIsDisplayable(boolean textIsDisplayable) {
		this.textIsDisplayable = textIsDisplayable;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
