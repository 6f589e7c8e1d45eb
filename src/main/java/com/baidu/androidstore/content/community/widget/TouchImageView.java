package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * A previewed picture: it loads its image like any RecyclingImageView and passes taps and double
 * taps to the double-tap listener set on it.
 */
public class TouchImageView extends RecyclingImageView {

    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(null);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public void displayImage(String url, DisplayOptions options) {
        setImageUrl(url, options);
    }

    /**
     * Drops the load listeners and the tap listener, so a page that left the pager holds nothing.
     */
    public void release() {
        setImageLoadingListener(null);
        setImageLoadingProgressListener(null);
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
