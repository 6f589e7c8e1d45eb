package com.baidu.androidstore.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class HorizontalNavPageListener implements OnPageChangeListener {

    final HorizontalNavView outer;

    HorizontalNavPageListener(HorizontalNavView view) {
        this.outer = view;
    }

    /**
     * Tab strip scroll follows the pager. Example: child width 120 and offset 0.25 scroll 30 px
     * past the tab at position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.outer.currentPosition = position;
        this.outer.currentPositionOffset = positionOffset;
        if (this.outer.tabsContainer.getChildAt(position) != null) {
            this.outer.scrollToChild(position, (int) (this.outer.tabsContainer.getChildAt(position).getWidth() * positionOffset));
        }
        this.outer.invalidate();
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.outer.selectedPosition = position;
        this.outer.refreshTabs();
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is SCROLL_STATE_IDLE. On settle the strip snaps to the current item with no
        // offset.
        if (state == 0) {
            this.outer.scrollToChild(this.outer.pager.getCurrentItem(), 0);
        }
        // The delegate is called after this view's own state is updated.
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
