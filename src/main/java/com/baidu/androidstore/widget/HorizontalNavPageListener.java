/*
 * Relays ViewPager page events to a HorizontalNavView. It writes the view's position fields,
 * scrolls its tab strip to follow the pager, and triggers a redraw or tab refresh. It then
 * forwards each event to the view's delegatePageListener when one is set, so outside listeners
 * still see every callback.
 */
package com.baidu.androidstore.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class HorizontalNavPageListener implements OnPageChangeListener {

    final HorizontalNavView navView;

    HorizontalNavPageListener(HorizontalNavView view) {
        this.navView = view;
    }

    /**
     * Tab strip scroll follows the pager. Example: child width 120 and offset 0.25 scroll 30 px
     * past the tab at position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.navView.currentPosition = position;
        this.navView.currentPositionOffset = positionOffset;
        // getChildAt returns null when the pager reports a position with no tab child, so the
        // strip scroll is skipped in that case.
        if (this.navView.tabsContainer.getChildAt(position) != null) {
            this.navView.scrollToChild(position, (int) (this.navView.tabsContainer.getChildAt(position).getWidth() * positionOffset));
        }
        this.navView.invalidate();
        if (this.navView.delegatePageListener != null) {
            this.navView.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected index is stored before refreshTabs so the refresh sees the new page.
        this.navView.selectedPosition = position;
        this.navView.refreshTabs();
        if (this.navView.delegatePageListener != null) {
            this.navView.delegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On settle the strip snaps to the current item with no
        // offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.navView.scrollToChild(this.navView.pager.getCurrentItem(), 0);
        }
        if (this.navView.delegatePageListener != null) {
            this.navView.delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
