package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs bound to a ViewPager: one tab a page, titled by the adapter, with the
 * strip's indicator under the current one. A tap on a tab selects its page (TabClickListener);
 * page changes move the indicator and are passed on to the listener
 * (InternalPageChangeListener).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    final SlidingTabStrip tabStrip;

    ViewPager viewPager;

    ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    private int tabViewLayoutId;

    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId and titled in its textViewId child.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            pager.setOnPageChangeListener(new InternalPageChangeListener(this));
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        View.OnClickListener tabClickListener = new TabClickListener(this);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedPosition(viewPager.getCurrentItem());
    }

    /**
     * Marks the tab at position as selected and moves the indicator to it, without changing the
     * pager.
     */
    public void setSelectedPosition(int position) {
        int count = tabStrip.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        tabStrip.setSelectedPositionAndOffset(position, 0f);
        for (int i = 0; i < count; i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        scrollToTab(position, 0);
    }

    /**
     * Scrolls so that the tab at tabIndex, moved on by positionOffset pixels, is at the left edge.
     */
    void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }
}
