package com.baidu.androidstore.clean.ui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.b.a.t;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.waveview.MultiShapeWaveView;

public class MultiShapeWaveHelper {
    private com.b.a.d animator;

    private MultiShapeWaveView waveView;

    public MultiShapeWaveHelper(MultiShapeWaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * Only shows the wave until animateWaterLevel has built the animator, and again after stop().
     */
    public void startWave() {
        waveView.setShowWave(true);
        if (animator != null) {
            animator.a();
            Logger.log("MultiShapeWaveHelper", "Shift=" + waveView.getWaveShiftRatio() + " Level=" + waveView.getWaterLevelRatio());
        }
    }

    public void animateWaterLevel(float originLevel) {
        Logger.log("MultiShapeWaveHelper", "originLevel=" + originLevel + " Level=" + waveView.getWaterLevelRatio());
        // Both end values are the view's current ratios, read at call time. Set the target level
        // on the view before calling.
        t waveShiftAnim = t.a(waveView, "waveShiftRatio", new float[]{0f, waveView.getWaveShiftRatio()});
        // repeat the wave shift forever
        waveShiftAnim.a(-1);
        waveShiftAnim.b(1000L);
        waveShiftAnim.a(new LinearInterpolator());
        final t waterLevelAnim = t.a(waveView, "waterLevelRatio", new float[]{originLevel, waveView.getWaterLevelRatio()});
        waterLevelAnim.b(2000L);
        waterLevelAnim.a(new DecelerateInterpolator());
        animator = new com.b.a.d();
        animator.a(waveShiftAnim, waterLevelAnim);
    }

    public void stop() {
        if (animator != null) {
            waveView.clearAnimation();
            // Cleared so a later startWave needs animateWaterLevel to run again.
            animator.c();
            animator = null;
        }
    }
}
