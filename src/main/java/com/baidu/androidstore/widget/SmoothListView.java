/*
 * A pinned-section list that reports an item dismissal to a registered callback. It passes only
 * the position on, as an onScrollStateChanged call, and holds an animation time that can be
 * changed through its setter.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmoothListView extends PinnedSectionListView2 {

    protected long animationTime = 150;

    private OnStateChangedListener dismissCallback;

    public SmoothListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothListView(Context context) {
        super(context);
    }

    public void dismissItem(final View dismissView, final int dismissPosition) {
        // A null view, a negative position or a missing callback means the call does nothing.
        if (null != dismissView && dismissPosition >= 0) {
            if (null != dismissCallback) {
                dismissCallback.onScrollStateChanged(dismissPosition);
            }
        }
    }

    public void setOnDismissCallback(OnStateChangedListener callback) {
        dismissCallback = callback;
    }

    public void setmAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

}
