/*
 * Shows progress by drawing a full-size shadow child over the layout's other children, shifted
 * horizontally by offsetX. setProgress computes the target offset from the width at the last
 * layout and animates offsetX toward it with a nineoldandroids ValueAnimator. onLayout cancels any
 * running animation and resets the offset when the width changes. drawChild applies the shift only
 * while drawing the shadow.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;

public class ShadowProgressView extends FrameLayout {
	
	private View shadowView;
	
	private int progress;
	
	/**
	 * Stays 0 until the first layout, and setProgress skips the animation while it is 0.
	 */
	private int lastWidth;
	
	float offsetX;
	
	private com.nineoldandroids.animation.ValueAnimator animator;
	
	/**
	 * Animation length in milliseconds per percent of change.
	 */
	private int durationPerPercent = 10;
	
	private boolean animate = true;
	
	public ShadowProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}
	
	private float computeOffset(int width) {
		// Shifts the shadow left by the part not yet covered. With width 200 and progress 30:
		// 30*200/100 = 60, and 60 - 200 = -140, so only 60 pixels of the shadow stay inside the
		// view.
		return progress * width / 100.0f - width;
	}
	
	private void initViews(Context context, AttributeSet attrs) {
		shadowView = new View(context);
		Drawable bg = context.getResources().getDrawable(R.drawable.progress_sanning_fg);
		if(bg != null) {
			shadowView.setBackgroundDrawable(bg);
		} else {
			shadowView.setBackgroundColor(0x77000000);
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(shadowView, lp);
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret;
		if(child == shadowView) {
			canvas.save();
			// Translation is scoped by save/restore so it only moves the shadow child, never the
			// other children or later drawing.
			canvas.translate(offsetX, 0);
			ret = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		} else {
			ret = super.drawChild(canvas, child, drawingTime);
		}
		
		return ret;
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // The offset is recomputed from the width whenever the width changes.
        if(lastWidth != getWidth()) {
            // Cancels first so that a running animation cannot overwrite the offset recomputed for
            // the new width.
            if(animator != null) {
                animator.cancel();
            }
            offsetX = computeOffset(getWidth());
        }
        
        lastWidth = getWidth();
    }
	
	public void setProgress(int progress) {
		if(progress == this.progress) {
			return;
		}
		
		int lastProgress = this.progress;
		this.progress = progress;
		// Without animation, or before any layout, offsetX is not changed here; it only gets a new
		// value in onLayout when the width changes.
		if(animate && lastWidth > 0) {
			int delta = Math.abs(progress - lastProgress);
			if(animator != null) {
				animator.cancel();
			}
			
			// Uses the width from the last layout. Before any layout, onLayout sets the offset.
			float shadowWidth = lastWidth;
			float targetXOffset = computeOffset((int)shadowWidth);
			
			animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(offsetX, targetXOffset);
			// For example, going from 20 to 70 gives a delta of 50 and a 500 ms animation, which
			// starts from the current, possibly mid-animation, offset.
			animator.setDuration(delta * durationPerPercent);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener(){

				@Override
				public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
					offsetX = (Float)animation.getAnimatedValue();
					postInvalidate();
				}
				
			});
			
			animator.start();
		} else {
			postInvalidate();
		}
	}

}
