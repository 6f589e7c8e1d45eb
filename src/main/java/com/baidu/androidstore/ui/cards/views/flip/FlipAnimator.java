package com.baidu.androidstore.ui.cards.views.flip;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.baidu.androidstore.utils.UiUtils2;

/**
 * Animates the view's rotationY through 0→89 and 89→0 degrees. From a listener callback it starts
 * itself again with the same parameters after `delay` ms, until cancel() is called.
 */
public class FlipAnimator {
    private View view;

    AnimatorSet animator;
    Interpolator interpolator;
    long duration;

    int delay;

    /**
     * Checked before posting and again inside the posted Runnable, so a cancel() during the delay
     * prevents the next round.
     */
    boolean stopped = false;

    public FlipAnimator(View view) {
        this.view = view;
    }

    public void cancel() {
        stopped = true;
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
    }

    public void start(Interpolator interpolator, long duration, int delay){
        // start() clears the flag, so calling it after cancel() resumes the loop.
        stopped = false;
        final AnimatorSet current = animator = new AnimatorSet();
        this.interpolator = interpolator;
        // Kept in fields so the delayed restart reuses the same interpolator, duration and delay.
        this.duration = duration;
        this.delay = delay;

        // The rotation tops out at 89, so the view never reaches exactly 90 degrees.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "rotationY",
                new float[]{0.0f, 89.0f});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "rotationY",
                new float[]{89.0f, 0.0f});
        animator.play(animator1).before(animator2);

        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
                if(!stopped) {
                    UiUtils2.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!stopped && animator == current) {
                                FlipAnimator.this.start(FlipAnimator.this.interpolator,
                                        FlipAnimator.this.duration,
                                        FlipAnimator.this.delay);
                            }
                        }
                    }, FlipAnimator.this.delay);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }
}
