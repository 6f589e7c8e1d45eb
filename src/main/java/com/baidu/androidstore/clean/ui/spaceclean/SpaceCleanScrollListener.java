/*
 * Turns changes in a layout value into fixed-step height adjustments of the activity's result
 * fragment.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import com.baidu.androidstore.clean.net.ScrollSizeHelper;
import com.baidu.androidstore.content.gamestrategy.ui.widget.LayoutChangedListener;

class SpaceCleanScrollListener implements LayoutChangedListener {
    final SpaceCleanActivity activity;
    int lastValue;

    SpaceCleanScrollListener(SpaceCleanActivity activity) {
        this.activity = activity;
        this.lastValue = 0;
    }

    @Override
    public void onLayoutChanged(int value) {
        // The first nonzero value only sets the baseline; while lastValue is 0 nothing is
        // adjusted.
        if (lastValue == 0) {
            lastValue = value;
        } else {
            int adjustSize = 0;
            // Only the direction matters. Going from 800 to 700 shrinks the fragment by one scroll
            // step, while a larger or equal value grows it by one.
            if (lastValue > value) {
                adjustSize -= ScrollSizeHelper.getScrollStep(activity);
            } else {
                adjustSize += ScrollSizeHelper.getScrollStep(activity);
            }
            if (activity.resultFragment != null) {
                activity.resultFragment
                        .adjustHeight(true, adjustSize);
            }
            lastValue = value;
        }
    }
}
