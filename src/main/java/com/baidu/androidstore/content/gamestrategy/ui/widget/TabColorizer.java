/*
 * Maps a tab position to its indicator color for SlidingTabStrip.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

public interface TabColorizer {
    int getIndicatorColor(int position);
}
