/*
 * A progress bar built from its own LayerDrawable background. Layer 0 becomes the background of a
 * progress view whose level follows setProgress. Layer 1 becomes the background of a second view.
 * An image sliding left to right underneath both serves as a looping loading indicator. The slide
 * animation is created on the first layout, when widths are known, so startLoading only takes
 * effect after that layout, and stopLoading only after a successful start.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;

public class ColorfulProgressBar extends RelativeLayout {

	private final static String TAG = ColorfulProgressBar.class.getSimpleName();

	private int progress = 0;
	private int currentLevel = 0;
	private LayerDrawable layerDrawable = null;
	private View progressView = null;
	private View secondView = null;
	private View loadingView = null;
	private Animation loadingAnimation = null;
	private boolean loading = false;

	public ColorfulProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	public ColorfulProgressBar(Context context) {
		super(context);
		this.initViews();
	}

	private void initViews() {
		if (isInEditMode())
			return;

		// The background must be a LayerDrawable with at least two layers, as the cast and
		// getDrawable(1) below require.
		this.layerDrawable = ((LayerDrawable) getBackground());

		ImageView loadingImage = new ImageView(getContext());
		// The loading image is added first, so the two
		// layers added after it draw on top of it.
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingImage.setLayoutParams(loadingParams);
		loadingImage.setBackgroundResource(R.drawable.progress_loading_amin);
		addView(loadingImage);
		this.loadingView = loadingImage;

		View progressLayer = new View(getContext());
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		progressLayer.setLayoutParams(progressParams);
		progressLayer.setBackgroundDrawable(this.layerDrawable.getDrawable(0));
		progressLayer.getBackground().setLevel(0);
		addView(progressLayer);
		this.progressView = progressLayer;

		View view = new View(getContext());
		RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(secondParams);
		view.setBackgroundDrawable(this.layerDrawable.getDrawable(1));
		view.getBackground().setLevel(0);
		addView(view);
		this.secondView = view;
	}

	/**
	 * Does nothing if already loading. It also returns without starting while onLayout has not yet
	 * built the animation. Any leftover animation is cleared before restarting.
	 */
	public void startLoading() {
		if ((loadingView != null) && (!loading)) {
			invalidate();
			if (loadingAnimation != null) {
				if (loadingView.getAnimation() != null)
					loadingView.clearAnimation();
				loadingView.setVisibility(View.VISIBLE);
				loadingView.startAnimation(loadingAnimation);
				loading = true;
				return;
			}
			return;
		}
	}

	public void stopLoading() {
		invalidate();
		if ((loadingView != null) && (loading) && (loadingAnimation != null)) {
			if (loadingView.getAnimation() != null)
				loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			loading = false;
			return;
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "onLayout");
		super.onLayout(changed, left, top, right, bottom);
		// Built once. The image starts one image-width past the left edge and ends at the bar's
		// right edge, crossing in 1200 ms at constant speed and repeating forever. The image is
		// then hidden until startLoading.
		if ((this.loadingAnimation == null) && (this.loadingView != null)) {
			Log.d(TAG, "init anim Layout from:" + -this.loadingView.getWidth() + " to:" + getWidth());
			TranslateAnimation translateAnimation = new TranslateAnimation(-this.loadingView.getWidth(), getWidth(), 0.0F, 0.0F);
			translateAnimation.setDuration(1200L);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setRepeatCount(Animation.INFINITE);
			this.loadingAnimation = translateAnimation;
			this.loadingView.setVisibility(View.GONE);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Clamped to 0..100 and mapped inversely onto the drawable level range 0..10000. For
		// example, progress 30 gives level 7000 and progress 100 gives 0.
		if (this.progress < 0)
			this.progress = 0;
		if (this.progress > 100)
			this.progress = 100;
		this.progressView.getBackground().setLevel(100 * (100 - this.progress));
	}

	public void setVisibility(int visibility) {
		// 8 is View.GONE. Hiding the bar resets the layer-1 drawable, which secondView uses as its
		// background, to level 0.
		if (visibility == 8) {
			this.currentLevel = 0;
			if (this.layerDrawable != null)
				this.layerDrawable.getDrawable(1).setLevel(0);
		}
		super.setVisibility(visibility);
	}
}
