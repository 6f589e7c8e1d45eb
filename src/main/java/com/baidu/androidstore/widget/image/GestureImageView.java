/*
 * Keeps the image state as a scale plus a centre point and turns it into the ImageView matrix.
 * fitToView computes baseScale and recentres; it runs on each drawable, size or scale-type change.
 * Gestures then change the scale or centre through zoomAt or setPosition, which clamp the centre.
 * The fitted flag holds zoom checks off until a fit has succeeded, since with no size or drawable
 * there is nothing to fit yet.
 */
package com.baidu.androidstore.widget.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * The zoomable big image of ImagePreviewFragment. The image is fitted as the chosen scale type
 * says (FIT_CENTER, CENTER_CROP or CENTER_INSIDE; drawn through a matrix), then double tap toggles
 * a 2x zoom at the tap, two fingers pinch between 1x and 5x of the fitted scale and one finger
 * drags a zoomed image. getScale is screen pixels per image pixel; the position is the image
 * centre in view coordinates.
 */
public class GestureImageView extends RecyclingImageView {

    /**
     * Both limits are multiples of baseScale, not absolute scales: with a fitted scale of 0.5, a
     * pinch stops at 2.5 and a double tap goes to 1.0.
     */
    private static final float MAX_ZOOM = 5f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ScaleType fitMode;
    private float baseScale = 1f;
    private float scale = 1f;
    private float centerX;
    private float centerY;
    /**
     * Only a completed fitToView sets this. Until then isZoomed is false, so drags are refused and
     * a double tap zooms in rather than resetting.
     */
    private boolean fitted;

    private boolean enableTouch = true;
    private boolean enableDoubleTap = true;
    private boolean enableTwoFingerTouch = true;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Drawing always uses the matrix from applyMatrix; the requested scale type only selects
        // how fitToView picks baseScale.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!enableDoubleTap) {
                    return false;
                }
                // A double tap toggles. Above the fitted scale it fits again; otherwise it zooms
                // to twice the fitted scale and keeps the tapped point in place.
                if (isZoomed()) {
                    reset();
                } else {
                    zoomAt(baseScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                // dx and dy are the finger's travel back since the last event, so subtracting them
                // moves the image with the finger.
                setPosition(centerX - dx, centerY - dy);
                redraw();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (!enableTwoFingerTouch) {
                            return false;
                        }
                        // The factor is relative to the previous scale event, so multiplying the
                        // current scale builds up the pinch; scale 1.0 and factor 1.1 ask for 1.1,
                        // which zoomAt then clamps.
                        zoomAt(scale * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
            return;
        }
        fitMode = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        // Clearing fitted first means that if the view has no size or drawable yet, isZoomed stays
        // false until a later refit succeeds.
        fitted = false;
        fitToView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitToView();
    }

    public void setEnableTouch(boolean enable) {
        enableTouch = enable;
    }

    public void setEnableDoubleTap(boolean enable) {
        enableDoubleTap = enable;
    }

    public void setEnableTwoFingerTouch(boolean enable) {
        enableTwoFingerTouch = enable;
    }

    /** Screen pixels per image pixel. */
    public float getScale() {
        return scale;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** Moves the image centre (view coordinates); call redraw() to show it. */
    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
        clampPosition();
    }

    public void redraw() {
        applyMatrix();
        invalidate();
    }

    public boolean isZoomed() {
        // The 1% margin stops float error from counting a just-fitted image as zoomed.
        return fitted && scale > baseScale * 1.01f;
    }

    /** Back to the fitted scale and centre. */
    public void reset() {
        fitted = false;
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private void zoomAt(float newScale, float focusX, float focusY) {
        // factor is the change actually applied after clamping, so a pinch already at a limit does
        // not shift the centre.
        float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, newScale));
        // Example: scale 1 to target 2, with focus at 100 and centre at 200, gives a centre of 100
        // + 100 × 2 = 300, so the image point at 100 stays put.
        float factor = target / scale;
        // Keep the image point under the focus where it is.
        centerX = focusX + (centerX - focusX) * factor;
        centerY = focusY + (centerY - focusY) * factor;
        scale = target;
        clampPosition();
        redraw();
    }

    private void fitToView() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no room inside the padding or an image of unknown size, nothing
        // changes and fitted stays false.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float sx = vw / (float) d.getIntrinsicWidth();
        float sy = vh / (float) d.getIntrinsicHeight();
        // Example: a 400x300 image in a 200x200 content area gives sx 0.5 and sy 0.667.
        // CENTER_CROP takes 0.667 to cover the area, while FIT_CENTER and any other mode take 0.5.
        // CENTER_INSIDE also takes 0.5 but never goes above 1.
        if (fitMode == ScaleType.CENTER_CROP) {
            baseScale = Math.max(sx, sy);
        } else if (fitMode == ScaleType.CENTER_INSIDE) {
            baseScale = Math.min(1f, Math.min(sx, sy));
        } else if (fitMode == ScaleType.CENTER) {
            baseScale = 1f;
        } else {
            baseScale = Math.min(sx, sy);
        }
        scale = baseScale;
        centerX = getPaddingLeft() + vw / 2f;
        centerY = getPaddingTop() + vh / 2f;
        fitted = true;
        redraw();
    }

    /** A zoomed image may not be dragged past its edges. */
    private void clampPosition() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float w = d.getIntrinsicWidth() * scale;
        float h = d.getIntrinsicHeight() * scale;
        int vw = getWidth();
        int vh = getHeight();
        // Example: a scaled image 600 wide in a view 200 wide keeps its centre between -100 and
        // 300, so neither edge of the image comes inside the view. A narrower image is centred
        // instead.
        if (w > vw) {
            centerX = Math.max(vw - w / 2f, Math.min(w / 2f, centerX));
        } else {
            centerX = (getPaddingLeft() + vw - getPaddingRight()) / 2f;
        }
        if (h > vh) {
            centerY = Math.max(vh - h / 2f, Math.min(h / 2f, centerY));
        } else {
            centerY = (getPaddingTop() + vh - getPaddingBottom()) / 2f;
        }
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The matrix moves the image centre to the origin, scales about it, then moves it to the
        // centre point. Padding is subtracted because ImageView already offsets its drawing by the
        // padding.
        Matrix m = new Matrix();
        m.setTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
        m.postScale(scale, scale);
        m.postTranslate(centerX - getPaddingLeft(), centerY - getPaddingTop());
        setImageMatrix(m);
    }
}
