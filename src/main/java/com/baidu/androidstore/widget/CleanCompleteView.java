/*
 * Draws a white stroked arc around the view's center that sweeps open after the first draw.
 * Partway through, it calls playAnimation on the sibling CleanCompleteImageView found by id
 * clean_image in the parent. initialize sizes the arc from the same scaled clean_complete_3 bitmap
 * that the image view uses. onDraw builds the arc bounds on its first pass and starts the sweep.
 * The animator then updates sweepAngle and requests redraws.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.baidu.androidstore.R;

public class CleanCompleteView extends View {
	private Paint paint = new Paint();
	private Bitmap bitmap;
	private RectF arcBounds = null;
	float sweepAngle = 0f;
	private int duration = 100;
	private int strokeWidth = 10;
	private int startAngle = -90;
	private int offsetRadius = 60;
	private int arcRadius;
	private final Handler handler = new Handler();
	private ValueAnimator animator;
	CleanCompleteImageView imageView;

	public CleanCompleteView(Context context, int strokeWidth) {
		super(context);
		this.strokeWidth = strokeWidth;
		this.initialize();
	}

	public CleanCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	private void initialize() {

		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.clean_complete_3);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		float bitmapDensity = 0.5F;
		float targetDensity = density * bitmapDensity;
		bitmap = drawable.getBitmap();
		if (targetDensity < 0.8F) {
			Matrix matrix = new Matrix();
			matrix.setScale(targetDensity, targetDensity);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} else {
			Matrix matrix = new Matrix();
			matrix.setScale(0.8F, 0.8F);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// The stroke works out to 4 times density squared, using the uncapped targetDensity;
		// density 2.0 gives 16px. The arc radius is half the larger bitmap side plus four strokes,
		// so a 100px-wide bitmap at that density gives 50 + 64 = 114.
		strokeWidth = (int) (density * targetDensity * 8.0F);
		arcRadius = bitmapWidth > bitmapHeight ? bitmapWidth / 2 + 4
				* strokeWidth : bitmapHeight / 2 + 4 * strokeWidth;
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.WHITE);
		this.paint.setAntiAlias(true);
		this.paint.setFilterBitmap(true);
		this.paint.setStrokeWidth(strokeWidth);
	}

	private void startSweep() {
		if (animator != null) {
			animator.cancel();
		}

		// Animates from the current sweepAngle to 540 degrees over 600 ms at constant speed.
		// drawArc draws the full oval for any sweep of 360 or more, so the last third of the run
		// keeps the ring closed.
		animator = ValueAnimator.ofFloat(sweepAngle, 540F);
		animator.setDuration(600L);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueanimator) {
				sweepAngle = ((Float) valueanimator.getAnimatedValue()).floatValue();
				ViewParent viewParent = getParent();
				if (viewParent != null) {
					ViewGroup parentView = (ViewGroup) viewParent;
					// The sibling is looked up again on every frame. The cast requires the view
					// with id clean_image to be a CleanCompleteImageView.
					imageView = (CleanCompleteImageView) parentView
							.findViewById(R.id.clean_image);
				}
				// start the check-mark animation once the arc passes 270 degrees
				if (sweepAngle > 270 && imageView != null && !imageTriggered) {
					imageTriggered = true;
					imageView.playAnimation();
				}
				postInvalidate();
			}

		});
		animator.start();
	}

	/**
	 * Set when the image animation is triggered and not reset in this class, so the check-mark
	 * plays at most once per view.
	 */
	boolean imageTriggered = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		// arcBounds doubles as the started marker. The first draw with a usable bitmap centers a
		// square of side 2*arcRadius on the view and starts the sweep. A non-null value given
		// through setRectF before that draw means startSweep is never called from here.
		if (arcBounds == null) {
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			arcBounds = new RectF(rect.centerX() - arcRadius, rect.centerY()
					- arcRadius, rect.centerX() + arcRadius, rect.centerY()
					+ arcRadius);
			startSweep();
		}

		canvas.save();
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, this.paint);
		canvas.restore();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setOffsetRadius(int offsetRadius) {
		this.offsetRadius = offsetRadius;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setRectF(RectF rectF) {
		this.arcBounds = rectF;
	}

	public void setStartRadius(int startRadius) {
		// Sets startAngle, where the arc begins; the default of -90 starts it at the top of the
		// circle.
		this.startAngle = startRadius;
	}

}
