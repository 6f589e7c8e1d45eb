package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the content has been scrolled to the bottom
 * (onBackExhausted, FeaturedFragment loads its next page there) and back to the top (onShow).
 * Each edge is reported once per arrival.
 */
public class BottomScrollView extends ScrollView {

    private DialogStateListener listener;
    private boolean atBottom;
    private boolean atTop = true;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStateChangedListener(DialogStateListener listener) {
        this.listener = listener;
    }

    /** True when the content's last pixel is visible. */
    public boolean isScrolledToBottom() {
        if (getChildCount() == 0) {
            return true;
        }
        View child = getChildAt(0);
        return getScrollY() + getHeight() - getPaddingBottom() >= child.getBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean bottom = t > oldt && isScrolledToBottom();
        if (bottom && !atBottom && listener != null) {
            listener.onBackExhausted();
        }
        atBottom = isScrolledToBottom();
        boolean top = t <= 0;
        if (top && !atTop && listener != null) {
            listener.onShow();
        }
        atTop = top;
    }
}
