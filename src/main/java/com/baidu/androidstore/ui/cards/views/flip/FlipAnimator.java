package com.baidu.androidstore.ui.cards.views.flip;

import android.view.View;
import android.view.animation.Interpolator;

import com.b.a.a_2;
import com.b.a.b;
import com.b.a.d;
import com.b.a.t;
import com.baidu.androidstore.utils.UiUtils2;

/**
 * Animates the view's rotationY through 0→89 and 89→0 degrees. From a listener callback it starts
 * itself again with the same parameters after `delay` ms, until cancel() is called.
 */
public class FlipAnimator {
    private View view;

    d animator;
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
            animator.b();
            animator.g();
        }
    }

    public void start(Interpolator interpolator, long duration, int delay){
        // start() clears the flag, so calling it after cancel() resumes the loop.
        stopped = false;
        animator = new d();
        this.interpolator = interpolator;
        // Kept in fields so the delayed restart reuses the same interpolator, duration and delay.
        this.duration = duration;
        this.delay = delay;

        // The rotation tops out at 89, so the view never reaches exactly 90 degrees.
        t animator1 = t.a(view, "rotationY",
                new float[]{0.0f, 89.0f});
        t animator2 = t.a(view, "rotationY",
                new float[]{89.0f, 0.0f});
        animator.a(animator1).b(animator2);

        animator.b(duration);
        animator.a(interpolator);
        animator.a(new b() {
            @Override
            public void a(a_2 animation) {
            }

            @Override
            public void b(a_2 animation) {
                animator.g();
                if(!stopped) {
                    UiUtils2.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!stopped) {
                                FlipAnimator.this.start(FlipAnimator.this.interpolator,
                                        FlipAnimator.this.duration,
                                        FlipAnimator.this.delay);
                            }
                        }
                    }, FlipAnimator.this.delay);
                }
            }

            @Override
            public void c(a_2 animation) {
            }

            @Override
            public void d(a_2 animation) {
            }
        });

        animator.a();
    }
}
