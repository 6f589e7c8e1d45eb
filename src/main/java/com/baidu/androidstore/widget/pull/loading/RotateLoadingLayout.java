/*
 * Animates the loading icon of a pull-to-refresh layout. While the user pulls, it rotates the
 * icon's image through a matrix. During refresh it spins the whole view with a repeating
 * animation. The pull angle is taken from the pull progress and turned about the drawable's
 * centre, which is recalculated whenever the drawable changes. A refresh reset stops the animation
 * and restores the identity matrix.
 */
package com.baidu.androidstore.widget.pull.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.ScrollDirection;

public class RotateLoadingLayout extends LoadingLayout {

    private final Animation rotateAnimation;
    private final Matrix rotateMatrix;
    private final boolean useLegacyRotation;

    private float pivotX;
    private float pivotY;

    public RotateLoadingLayout(Context context, PullMode mode, ScrollDirection scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // The styled attribute at index 15 chooses the pull rotation mode and defaults to the
        // linear legacy mode when absent.
        useLegacyRotation = attrs.getBoolean(15, true);

        // Create Matrix
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The image view needs MATRIX scale type, or the rotations set on this matrix would not
        // affect how the image is drawn.
        rotateMatrix = new Matrix();
        imageView.setImageMatrix(rotateMatrix);

        // Turns two full circles about the view's centre every 1200 ms and restarts indefinitely
        // until onRefreshReset clears it.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    public void setPullDrawable(Drawable imageDrawable) {
    }

    @Override
    protected void onPullReset() {
        // NO-OP
    }

    @Override
    protected void showRefreshing() {
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onRefreshStop() {
        // NO-OP
    }

    @Override
    protected void onRefreshReset() {
        imageView.clearAnimation();
        resetMatrix();
    }

    @Override
    protected void onPullProgress(float progress) {
        // Without a label the icon is hidden instead of rotated.
        if (TextUtils.isEmpty(label)) {
            imageView.setVisibility(View.GONE);
        } else {
            float angle;
            if (useLegacyRotation) {
                // Linear and unclamped: progress 0.5 gives 45 degrees, 1.0 gives 90 and 2.0 gives
                // 180.
                angle = progress * 90f;
            } else {
                // The icon stays still for the first half of the pull, then turns up to 180
                // degrees. For example, progress 0.5 gives 0, 0.75 gives 90, and 1.0 or more is
                // clamped at 180.
                angle = Math.max(0f, Math.min(180f, progress * 360f - 180f));
            }

            rotateMatrix.setRotate(angle, pivotX, pivotY);
            imageView.setImageMatrix(rotateMatrix);
        }
    }

    @Override
    public void onDrawableChanged(Drawable drawable) {
        if (null != drawable) {
            // The pivot is the rounded centre in intrinsic pixels, so a 25-pixel-wide image gives
            // 13 (12.5 rounded). A null drawable keeps the previous pivot.
            pivotX = Math.round(drawable.getIntrinsicWidth() / 2.0f);
            pivotY = Math.round(drawable.getIntrinsicHeight() / 2.0f);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    /**
     * Removes any rotation left from pulling and gives the identity matrix back to the view.
     */
    private void resetMatrix() {
        if (null != rotateMatrix) {
            rotateMatrix.reset();
            imageView.setImageMatrix(rotateMatrix);
        }
    }

}
