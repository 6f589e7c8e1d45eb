/*
 * Drives a wave view's animation. animateWaterLevel builds an animator set from the view's current
 * shift and level, and startWave shows the wave and plays that set. The build must come first,
 * because startWave only shows the wave when no set exists. stop cancels and discards the set, so
 * it must be rebuilt before playing again.
 */
package com.baidu.androidstore.clean.ui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.waveview.MultiShapeWaveView;

public class MultiShapeWaveHelper {
    private com.nineoldandroids.animation.AnimatorSet animator;

    private MultiShapeWaveView waveView;

    public MultiShapeWaveHelper(MultiShapeWaveView waveView) {
        this.waveView = waveView;
    }

    public void startWave() {
        waveView.setShowWave(true);
        if (animator != null) {
            animator.start();
            Logger.log("MultiShapeWaveHelper", "Shift=" + waveView.getWaveShiftRatio() + " Level=" + waveView.getWaterLevelRatio());
        }
    }

    public void animateWaterLevel(float originLevel) {
        Logger.log("MultiShapeWaveHelper", "originLevel=" + originLevel + " Level=" + waveView.getWaterLevelRatio());
        // The shift runs from 0 to the view's current shift ratio, so the value read here becomes
        // the end point of each loop.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", new float[]{0f, waveView.getWaveShiftRatio()});
        // repeat the wave shift forever
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(1000L);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        // The level moves from originLevel to the level the view holds now, over 2 seconds and
        // slowing toward the end.
        final ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", new float[]{originLevel, waveView.getWaterLevelRatio()});
        waterLevelAnim.setDuration(2000L);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animator = new com.nineoldandroids.animation.AnimatorSet();
        animator.playTogether(waveShiftAnim, waterLevelAnim);
    }

    public void stop() {
        if (animator != null) {
            waveView.clearAnimation();
            animator.cancel();
            animator = null;
        }
    }
}
