/*
 * Keeps a SlidingTabLayout's tab strip in step with a ViewPager. Page scrolling moves the strip's
 * indicator and scrolls the tab row, and page selection marks the chosen tab as selected. Events
 * are then passed on to the layout's own viewPagerPageChangeListener when one is set. The last
 * scroll state is stored so that onPageSelected can tell a settled selection from one reached
 * while scrolling.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

class InternalPageChangeListener implements OnPageChangeListener {
    /**
     * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, so a selection made before any state
     * change jumps straight to the tab.
     */
    private int scrollState;
    final SlidingTabLayout tabLayout;

    InternalPageChangeListener(SlidingTabLayout slidingTabLayout) {
        this.tabLayout = slidingTabLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabCount = this.tabLayout.tabStrip.getChildCount();
        // An empty strip or an out-of-range position is ignored entirely, and in that case the
        // event is not forwarded to the outer listener either.
        if (tabCount != 0 && position >= 0 && position < tabCount) {
            this.tabLayout.tabStrip.setSelectedPositionAndOffset(position, positionOffset);
            View selectedTitle = this.tabLayout.tabStrip.getChildAt(position);
            // Pixel offset into the current tab: a 200 px wide tab at offset 0.3 gives 60, and a
            // missing child gives 0.
            int extraOffset = selectedTitle != null ? (int) (((float) selectedTitle.getWidth()) * positionOffset) : 0;
            this.tabLayout.scrollToTab(position, extraOffset);
            if (this.tabLayout.viewPagerPageChangeListener != null) {
                this.tabLayout.viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator jumps only when the last state stored by onPageScrollStateChanged is idle. Every tab's selected flag
        // is then reset so that only the tab at position stays selected.
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.tabLayout.tabStrip.setSelectedPositionAndOffset(position, 0.0f);
            this.tabLayout.scrollToTab(position, 0);
        }
        for (int tabIndex = 0; tabIndex < this.tabLayout.tabStrip.getChildCount(); tabIndex++) {
            this.tabLayout.tabStrip.getChildAt(tabIndex).setSelected(position == tabIndex);
        }
        if (this.tabLayout.viewPagerPageChangeListener != null) {
            this.tabLayout.viewPagerPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for the check in onPageSelected.
        this.scrollState = state;
        if (this.tabLayout.viewPagerPageChangeListener != null) {
            this.tabLayout.viewPagerPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
