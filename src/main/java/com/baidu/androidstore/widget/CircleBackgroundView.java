/*
 * Draws one anti-aliased filled circle whose color can be changed at runtime. Its center and
 * radius are fixed when the view is built, from AppConfig.startIndex and AppConfig.endIndex, and
 * not from the view's measured size.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.androidstore.utils.AppConfig;

public class CircleBackgroundView extends View {

	public CircleBackgroundView(Context context) {
		super(context);
	}

	public CircleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private int bgColor = Color.RED;
	/**
	 * Halved to give the circle's center. For example, a startIndex of 400 gives centerX 200 and,
	 * below, a radius of 180.
	 */
	private final int centerX = AppConfig.startIndex / 2;
	private final int centerY = AppConfig.endIndex / 2;
	private final int radius = centerX -20;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(bgColor);
		paint.setAntiAlias(true);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	public synchronized void setBgColor(int color) {
		bgColor = color;
		// postInvalidate, unlike invalidate, can be called from a non-UI thread.
		postInvalidate();
	}

}
