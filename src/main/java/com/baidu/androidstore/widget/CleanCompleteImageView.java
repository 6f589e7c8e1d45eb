/*
 * Shows a scaled-down copy of the clean_complete_3 bitmap and plays clean_complete_animation on
 * request. An atomic flag makes a second request during playback do nothing until the animation
 * ends.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.androidstore.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CleanCompleteImageView extends ImageView {
	private Animation cleanAnimation;
	protected Bitmap bitmap;
	AtomicBoolean animating = new AtomicBoolean();

	public CleanCompleteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init() {
		// The cast requires clean_complete_3 to resolve to a BitmapDrawable.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.clean_complete_3);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		float bitmapDensity = 0.5F;
		// The bitmap is scaled by half the screen density, capped at 0.8. For example, density 1.0
		// gives 0.5, while density 2.0 gives 1.0 and so uses 0.8.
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
		setImageBitmap(bitmap);

		cleanAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.clean_complete_animation);
		cleanAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// Clearing the flag lets the next playAnimation call start the animation again.
				animating.getAndSet(false);
			}
		});
	}

	public void playAnimation() {
		// getAndSet checks and sets in one step, so only the caller that flips the flag from false
		// starts the animation.
		if (!animating.getAndSet(true)) {
			startAnimation(cleanAnimation);
		}
	}

}
