/*
 * Callback through which a view reports a new top-area height in pixels.
 */
package com.baidu.androidstore.clean.ui;

/**
 * top高度变化的接口
 */
public interface HeightListener {
    void onTopHeightChanged(int height);
}
