/*
 * A frame layout that moves its content along a Scroller. Each computeScroll copies the scroller's
 * current position into scrollTo and invalidates, which triggers the next computeScroll until the
 * scroller finishes.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SmoothScrollFrameLayout extends FrameLayout {

    private Scroller scroller;

    public SmoothScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrolling() {
        // Reports false when no scroller exists.
        return scroller != null && !scroller.isFinished();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

    }

}
