/*
 * Callback given a height value after TouchCallbackLayout lays out with changed bounds.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

public interface LayoutChangedListener {
    public void onLayoutChanged(int contentHeight);
}
