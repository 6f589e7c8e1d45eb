/*
 * Plays a looping surprise animation of a main image, a spark bar and five hearts, driven by
 * integer message codes sent through a SupriseViewHandler. show clears the finished flag and
 * queues codes 1 and 3. Code 1 starts the main image and queues the spark (2), while 3 starts the
 * bottom hearts, which queue the top hearts (4), which queue a fade-out (5) whose end resets the
 * hearts and queues 3 again. hide sets finished, removes all five codes and resets the views, and
 * the heart steps check isFinished before queueing the next. Views and frame animations are set up
 * in onFinishInflate, so inflation must finish before any other call.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;

public class SupriseView extends LinearLayout {

    /**
     * Static, so it is shared by every instance; once showTouchHint finds the config flag off,
     * this stays false and the config is not read again.
     */
    private static boolean enabled = true;

    private AnimationDrawable rightTopAnim;
    private AnimationDrawable rightBottomAnim;
    private AnimationDrawable leftTopAnim;
    private AnimationDrawable leftCenterAnim;
    private AnimationDrawable leftBottomAnim;
    private AnimationDrawable mainAnim;
    private AnimationDrawable sparkAnim;

    private ImageView rightTopHeart;
    private ImageView rightBottomHeart;
    private ImageView leftTopHeart;
    private ImageView leftCenterHeart;
    private ImageView leftBottomHeart;
    private ImageView mainImage;
    private ImageView sparkBar;
    private View touchMeView;

    /**
     * Set by hide and cleared by show; once it is true the heart loop stops queueing further
     * steps.
     */
    private boolean finished = false;

    final SupriseViewHandler handler = new SupriseViewHandler(this);

    public SupriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Animation createAnimation(long duration, int animResourceId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animResourceId);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Skips a null frame, which happens when the view had no background, leaving the drawable
     * without that frame.
     */
    private void addFrame(AnimationDrawable drawable, Drawable frame, int duration) {
        if (drawable == null || frame == null) {
            return;
        }

        drawable.addFrame(frame, duration);
    }

    /**
     * Maps a message code to one animation step and returns whether it counts as handled; unknown
     * codes return false. Codes: 1 main, 2 spark, 3 bottom hearts, 4 top hearts, 5 heart fade-out.
     */
    final boolean dispatchMessage(int what) {
        boolean handled = true;
        switch (what) {
            case 1:
                startMainAnimation();
                // 该消息处理后仍按未处理返回
                handled = false;
                break;
            case 2:
                startSparkAnimation();
                break;
            case 3:
                startBottomHearts();
                break;
            case 4:
                startTopHearts();
                break;
            case 5:
                fadeOutHearts();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Hides the five hearts, stops their frame animations and drops their view animations, so the
     * next round starts hidden with no leftover fade.
     */
    final void resetHearts() {

        this.rightBottomHeart.setVisibility(INVISIBLE
        );
        this.rightTopHeart.setVisibility(INVISIBLE
        );
        this.leftBottomHeart.setVisibility(INVISIBLE
        );
        this.leftCenterHeart.setVisibility(INVISIBLE
        );
        this.leftTopHeart.setVisibility(INVISIBLE
        );

        leftTopAnim.stop();
        leftCenterAnim.stop();
        leftBottomAnim.stop();
        rightTopAnim.stop();
        rightBottomAnim.stop();

        rightBottomHeart.setAnimation(null);
        rightTopHeart.setAnimation(null);
        leftTopHeart.setAnimation(null);
        leftCenterHeart.setAnimation(null);
        leftBottomHeart.setAnimation(null);
    }

    private void startSparkAnimation() {
        if (!sparkAnim.isRunning()) {
            sparkAnim.start();
            sparkBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts the main image if idle and, unless the spark already runs, queues code 2 with a 600
     * delay so the spark follows the main image.
     */
    private void startMainAnimation() {
        if (!mainAnim.isRunning()) {
            mainAnim.start();
            mainImage.setVisibility(VISIBLE);
        }
        if (!sparkAnim.isRunning()) {
            handler.sendDelayedMessage(600, 2);
        }
    }

    /**
     * Besides reporting the flag, a finished view is hidden again, which also removes any codes
     * queued in the meantime.
     */
    final boolean isFinished() {
        if (this.finished) {
            hide();
        }
        return this.finished;
    }

    private void startBottomHearts() {
        if (!this.rightBottomAnim.isRunning()) {
            this.rightBottomAnim.start();
            this.rightBottomHeart.setVisibility(VISIBLE
            );
        }
        if (!this.leftBottomAnim.isRunning()) {
            this.leftBottomAnim.start();
            this.leftBottomHeart.setVisibility(VISIBLE
            );
        }

        // The 800 delay matches the bottom drawables' frame total of 200 + 200 + 400 ms before the
        // top hearts (code 4) start.
        if (!isFinished()) {
            handler.sendDelayedMessage(800, 4);
        }
    }

    private void startTopHearts() {
        if (!this.leftTopAnim.isRunning()) {
            this.leftTopAnim.start();
            this.leftTopHeart.setVisibility(VISIBLE
            );
        }
        if (!this.leftCenterAnim.isRunning()) {
            this.leftCenterAnim.start();
            this.leftCenterHeart.setVisibility(VISIBLE
            );
        }
        if (!this.rightTopAnim.isRunning()) {
            this.rightTopAnim.start();
            this.rightTopHeart.setVisibility(VISIBLE
            );
        }

        // 700 matches the top drawables' 400 + 300 ms frames; code 5 then fades the hearts out.
        if (!isFinished()) {
            handler.sendDelayedMessage(700, 5);
        }
    }

    private void fadeOutHearts() {
        Animation animation =
                createAnimation(800, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unless hidden meanwhile, the faded hearts are reset and code 3 is queued with no
                // delay, restarting the loop at the bottom hearts.
                if (!isFinished()) {
                    resetHearts();
                    handler.sendDelayedMessage(0, 3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.rightBottomHeart.startAnimation(animation);
        this.rightTopHeart.startAnimation(animation);
        this.leftBottomHeart.startAnimation(animation);
        this.leftCenterHeart.startAnimation(animation);
        this.leftTopHeart.startAnimation(animation);
    }

    /**
     * Wraps each view's current background as repeated frames of a new AnimationDrawable, then
     * installs that drawable as the background, so each background is read before it is replaced.
     * Frame totals: main 1100 ms, spark 300 ms, top hearts 700 ms, bottom hearts 800 ms.
     */
    private void initAnimations() {
        mainAnim = new AnimationDrawable();
        addFrame(this.mainAnim, this.mainImage.getBackground(), 300);
        addFrame(this.mainAnim, this.mainImage.getBackground(), 500);
        addFrame(this.mainAnim, this.mainImage.getBackground(), 300);
        this.mainImage.setBackgroundDrawable(this.mainAnim);

        sparkAnim = new AnimationDrawable();
        addFrame(this.sparkAnim, this.sparkBar.getBackground(), 100);
        addFrame(this.sparkAnim, this.sparkBar.getBackground(), 100);
        addFrame(this.sparkAnim, this.sparkBar.getBackground(), 100);
        this.sparkBar.setBackgroundDrawable(this.sparkAnim);

        this.rightTopAnim = new AnimationDrawable();
        addFrame(this.rightTopAnim, this.rightTopHeart.getBackground(), 400);
        addFrame(this.rightTopAnim, this.rightTopHeart.getBackground(), 300);
        this.rightTopHeart.setBackgroundDrawable(this.rightTopAnim);
        this.leftTopAnim = new AnimationDrawable();
        addFrame(this.leftTopAnim, this.leftTopHeart.getBackground(), 400);
        addFrame(this.leftTopAnim, this.leftTopHeart.getBackground(), 300);
        this.leftTopHeart.setBackgroundDrawable(this.leftTopAnim);
        this.leftCenterAnim = new AnimationDrawable();
        addFrame(this.leftCenterAnim, this.leftCenterHeart.getBackground(), 400);
        addFrame(this.leftCenterAnim, this.leftCenterHeart.getBackground(), 300);
        this.leftCenterHeart.setBackgroundDrawable(this.leftCenterAnim);

        this.rightBottomAnim = new AnimationDrawable();
        addFrame(this.rightBottomAnim, this.rightBottomHeart.getBackground(), 200);
        addFrame(this.rightBottomAnim, this.rightBottomHeart.getBackground(), 200);
        addFrame(this.rightBottomAnim, this.rightBottomHeart.getBackground(), 400);
        this.rightBottomHeart.setBackgroundDrawable(this.rightBottomAnim);
        this.leftBottomAnim = new AnimationDrawable();
        addFrame(this.leftBottomAnim, this.leftBottomHeart.getBackground(), 200);
        addFrame(this.leftBottomAnim, this.leftBottomHeart.getBackground(), 200);
        addFrame(this.leftBottomAnim, this.leftBottomHeart.getBackground(), 400);
        this.leftBottomHeart.setBackgroundDrawable(this.leftBottomAnim);
    }

    /**
     * Shows the touch hint at most once per stored config flag. The first call with the flag on
     * fades the hint in over 600 ms, writes false to the config and returns true. A later call
     * then reads false, clears the static flag, hides the hint and returns false.
     */
    public boolean showTouchHint() {
        boolean availible = false;
        if (enabled) {
            enabled = AppConfig.getInstance(getContext()).isShowSuprise();
        }
        if (enabled) {
            touchMeView.setVisibility(VISIBLE);
            Animation animation =
                    createAnimation(600, android.R.anim.fade_in);
            touchMeView.startAnimation(animation);
            AppConfig.getInstance(getContext()).setShowSuprise(false);
            availible = true;
        } else {
            if (touchMeView.getVisibility() != INVISIBLE) {
                touchMeView.setVisibility(INVISIBLE);
            }
        }
        return availible;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Queues code 1 with delay 300 and code 3 with delay 1200, so the main image appears before
     * the hearts begin.
     */
    public void show() {
        this.finished = false;
        setVisibility(VISIBLE);
        handler.sendDelayedMessage(300, 1);
        handler.sendDelayedMessage(1200, 3);
    }

    /**
     * Sets finished first so any step still running sees it, then removes all five codes before
     * resetting the views and collapsing to GONE.
     */
    public void hide() {
        this.finished = true;
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(2);
        handler.removeMessages(1);
        this.sparkBar.setVisibility(INVISIBLE);
        this.sparkBar.setAnimation(null);
        this.mainImage.setVisibility(INVISIBLE);
        this.mainImage.setAnimation(null);
        resetHearts();
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are found here because initAnimations reads their backgrounds; the constructor
        // does no setup, so methods called before inflation finishes would find null fields.
        this.sparkBar = (ImageView) findViewById(R.id.suprise_spark);
        this.mainImage = (ImageView) findViewById(R.id.suprise_main);
        this.rightTopHeart = (ImageView) findViewById(R.id.suprise_right_top_heart);
        this.rightBottomHeart = (ImageView) findViewById(R.id.suprise_right_bottom_heart);
        this.leftTopHeart = (ImageView) findViewById(R.id.suprise_left_top_heart);
        this.leftCenterHeart = (ImageView) findViewById(R.id.suprise_left_center_heart);
        this.leftBottomHeart = (ImageView) findViewById(R.id.suprise_left_bottom_heart);
        touchMeView = findViewById(R.id.touchme);
        initAnimations();
    }
}
