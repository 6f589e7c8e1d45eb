/*
 * A support-library ViewPager that lets horizontally scrollable children take a drag instead of
 * turning the page, and that absorbs exceptions from the base touch handling.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import android.widget.SeekBar;
import com.baidu.androidstore.ui.cards.views.cardview.ScratcherView;
import com.baidu.androidstore.widget.elasticlv.ElasticScrollListener;
import com.baidu.androidstore.widget.horizonlv.HorizontalListView;

/**
 * 可横向滑动的子控件优先处理滑动，此时不切换页面
 *
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Up to API 10, TouchViewPager is also treated as scrollable; on later versions it goes
        // through the base check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!(v instanceof HorizontalScrollView)
                    && !(v instanceof TouchViewPager) && !(v instanceof ScratcherView)
                    && !(v instanceof SeekBar) && !(v instanceof HorizontalListView)
                    && !(v instanceof ElasticScrollListener)) {
                return super.canScroll(v, checkV, dx, x, y);
            }
            return true;
        } else {
            if (!(v instanceof HorizontalScrollView)
                    && !(v instanceof ScratcherView)
                    && !(v instanceof SeekBar) && !(v instanceof HorizontalListView)
                    && !(v instanceof ElasticScrollListener)) {
                return super.canScroll(v, checkV, dx, x, y);
            }
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An exception from the base class is swallowed and reported as intercepted, so the
            // pager keeps the gesture.
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ex) {
            // Likewise, an exception while handling the touch is swallowed and the event is
            // reported as consumed.
            return true;
        }
    }
}
