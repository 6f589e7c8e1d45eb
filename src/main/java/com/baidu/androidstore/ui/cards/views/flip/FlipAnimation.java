package com.baidu.androidstore.ui.cards.views.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips from fromView to toView over 700 ms. Visibility is swapped at the halfway point.
 */
public class FlipAnimation extends Animation {

    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private Camera camera;
    private boolean reverse = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the y-axis of the rotation at the given time
        // calculated both in radians and degrees.
        final double radians = Math.PI * interpolatedTime;
        // degrees = 180 * interpolatedTime, e.g. 0.25 gives 45.
        float degrees = (float) (180.0 * radians / Math.PI);

        // Once we reach the mid-way point of the animation, we need to shift the
        // visibility of the two views...
        if (interpolatedTime >= 0.5f) {
            // Past halfway, 180 is subtracted so toView turns from -90 back to 0, instead of going
            // past 90 and showing mirrored. E.g. 0.75 gives 135 - 180 = -45.
            degrees -= 180.f;
            // Set on every frame past halfway, not just once.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        // Turn around the animation direction by just making the degree value negative
        if (reverse) {
            // reverse is always true here, so the rotation direction is always flipped.
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre and post translations make the rotation happen about the view's centre instead
        // of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 gives centerX 50. camera is only created here, so
        // initialize must run before applyTransformation.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }
}
