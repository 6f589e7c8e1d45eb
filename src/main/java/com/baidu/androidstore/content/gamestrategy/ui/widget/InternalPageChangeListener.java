package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

/**
 * Keeps the tab strip indicator and scroll position in step with the ViewPager. Every callback is
 * also passed on to the layout's own listener.
 */
class InternalPageChangeListener implements OnPageChangeListener {
    private int scrollState;
    final SlidingTabLayout tabLayout;

    InternalPageChangeListener(SlidingTabLayout slidingTabLayout) {
        this.tabLayout = slidingTabLayout;
    }

    /**
     * Positions outside the tab range are ignored, including the forwarding. The extra scroll is
     * the share of the current tab already swiped: width 200 at offset 0.25 gives 50.
     */
    @Override
    public void onPageScrolled(int i, float f, int i2) {
        int tabCount = this.tabLayout.tabStrip.getChildCount();
        if (tabCount != 0 && i >= 0 && i < tabCount) {
            this.tabLayout.tabStrip.setSelectedPositionAndOffset(i, f);
            View selectedTitle = this.tabLayout.tabStrip.getChildAt(i);
            int extraOffset = selectedTitle != null ? (int) (((float) selectedTitle.getWidth()) * f) : 0;
            this.tabLayout.scrollToTab(i, extraOffset);
            if (this.tabLayout.viewPagerPageChangeListener != null) {
                this.tabLayout.viewPagerPageChangeListener.onPageScrolled(i, f, i2);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        // The indicator jumps only when the last state stored by onPageScrollStateChanged is 0. Every tab's selected flag
        // is then reset so that only tab i stays selected.
        if (this.scrollState == 0) {
            this.tabLayout.tabStrip.setSelectedPositionAndOffset(i, 0.0f);
            this.tabLayout.scrollToTab(i, 0);
        }
        for (int i2 = 0; i2 < this.tabLayout.tabStrip.getChildCount(); i2++) {
            this.tabLayout.tabStrip.getChildAt(i2).setSelected(i == i2);
        }
        if (this.tabLayout.viewPagerPageChangeListener != null) {
            this.tabLayout.viewPagerPageChangeListener.onPageSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Stored for the check in onPageSelected.
        this.scrollState = i;
        if (this.tabLayout.viewPagerPageChangeListener != null) {
            this.tabLayout.viewPagerPageChangeListener.onPageScrollStateChanged(i);
        }
    }
}
