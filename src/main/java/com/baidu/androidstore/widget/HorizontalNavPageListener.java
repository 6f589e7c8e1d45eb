package com.baidu.androidstore.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class HorizontalNavPageListener implements OnPageChangeListener {

    final HorizontalNavView outer;

    HorizontalNavPageListener(HorizontalNavView view) {
        this.outer = view;
    }

    /**
     * Tab strip scroll follows the pager. Example: child width 120 and offset 0.25 scroll 30 px
     * past tab i.
     */
    @Override
    public void onPageScrolled(int i, float f, int i2) {
        this.outer.currentPosition = i;
        this.outer.currentPositionOffset = f;
        if (this.outer.tabsContainer.getChildAt(i) != null) {
            this.outer.scrollToChild(i, (int) (this.outer.tabsContainer.getChildAt(i).getWidth() * f));
        }
        this.outer.invalidate();
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageScrolled(i, f, i2);
        }
    }

    @Override
    public void onPageSelected(int i) {
        this.outer.selectedPosition = i;
        this.outer.refreshTabs();
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // State 0 is SCROLL_STATE_IDLE. On settle the strip snaps to the current item with no
        // offset.
        if (i == 0) {
            this.outer.scrollToChild(this.outer.pager.getCurrentItem(), 0);
        }
        // The delegate is called after this view's own state is updated.
        if (this.outer.delegatePageListener != null) {
            this.outer.delegatePageListener.onPageScrollStateChanged(i);
        }
    }
}
