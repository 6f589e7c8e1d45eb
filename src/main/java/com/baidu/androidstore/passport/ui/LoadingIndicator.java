/*
 * Shows and hides a bound loading view that plays an animation on an image while work runs.
 * bindViews must run first; until then rootView is null and startLoading and endLoading change
 * nothing. A LoadingState field turns each call into a no-op when the view is already in the
 * requested state, so repeated starts do not reload the animation. On show, the animation is
 * loaded fresh, attached to the image view and started either directly or through a posted
 * Runnable. On hide, the view is set to GONE and the animation is cancelled and cleared from the
 * image view.
 */
package com.baidu.androidstore.passport.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class LoadingIndicator {

    private static final String TAG = PassportBaseActivity.class.getSimpleName();

    private View rootView;

    private RecyclingImageView animImageView;
    Animation animation;
    private TextView textView;

    /**
     * Optional; when null, deferred animation starts are posted to the image view's own queue
     * instead.
     */
    private Handler handler;

    // Constructor
    public LoadingIndicator(Handler handler) {
        this.handler = handler;
    }

    /**
     * Read only on the next switch to LOADING, and applied only when it is non-empty.
     */
    private String text;

    /**
     * Starts as HIDDEN, so a hideLoading call before any startLoading does nothing, even if the
     * bound view is visible in its layout.
     */
    private LoadingState state = LoadingState.HIDDEN;


    /**
     * Runs on a later pass of the UI thread, so it checks animation for null before starting it.
     */
    private final Runnable startAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (animation != null)
                animation.start();
        }
    };

    private void showLoading() {
        if (rootView != null && state != LoadingState.LOADING) {
            state = LoadingState.LOADING;

            rootView.setVisibility(View.VISIBLE);

            if (animImageView != null) {
                animImageView.setBackgroundResource(R.drawable.login_loading);
                // A new Animation is loaded on every show and replaces the one that stopAnimation
                // cancelled.
                animation = AnimationUtils.loadAnimation(
                        rootView.getContext(), R.anim.anim_loading);
                // A linear interpolator keeps the animation at a constant speed, with no easing in
                // or out.
                LinearInterpolator interpolator = new LinearInterpolator();
                animation.setInterpolator(interpolator);
                animImageView.setAnimation(animation);
                startAnimation();
            }

            // Null or empty text leaves whatever the TextView already shows.
            if (textView != null && !TextUtils.isEmpty(text))
                textView.setText(text);
        }
    }

    private void stopAnimation() {
        if (animation != null)
            animation.cancel();
        if (animImageView != null) {
            animImageView.clearAnimation();
            animImageView.destroyDrawingCache();
        }
    }

    private void startAnimation() {
        // If DeviceUtils.isAnimationSupported() is true, the animation starts at once. Otherwise
        // the start is posted to the handler, or to the image view when no handler was given.
        // animImageView is non-null here because showLoading checks it first.
        if (DeviceUtils.isAnimationSupported()) {
            animation.start();
        } else if (handler != null) {
            handler.post(startAnimRunnable);
        } else {
            animImageView.post(startAnimRunnable);
        }
    }

    /**
     * 显示旋转动画
     */
    public void startLoading() {
        Logger.log(TAG, "startLoading");
        showLoading();
    }

    /**
     * 结束旋转动画
     */
    public void endLoading() {
        Logger.log(TAG, "endLoading");
        hideLoading();
    }

    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------

    public void bindViews(View rootView) {
        this.rootView = rootView;
        textView = (TextView) rootView.findViewById(R.id.tv_loading_text);
        animImageView = (RecyclingImageView) rootView.findViewById(R.id.iv_loading_anim);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void hideLoading() {

        if (rootView != null && state != LoadingState.HIDDEN) {
            state = LoadingState.HIDDEN;

            // GONE rather than INVISIBLE, so the hidden view gives up its layout space.
            rootView.setVisibility(View.GONE);

            stopAnimation();
        }
    }
}
