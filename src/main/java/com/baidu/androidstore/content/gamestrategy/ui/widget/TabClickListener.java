/*
 * Click handler that finds the clicked view among the tab strip's children and shows that page in
 * the layout's view pager.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    TabClickListener(SlidingTabLayout slidingTabLayout) {
        this.tabLayout = slidingTabLayout;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < this.tabLayout.tabStrip.getChildCount(); i++) {
            if (view == this.tabLayout.tabStrip.getChildAt(i)) {
                this.tabLayout.viewPager.setCurrentItem(i);
                // Stops at the first match, and a view that is not in the strip changes nothing.
                return;
            }
        }
    }
}
