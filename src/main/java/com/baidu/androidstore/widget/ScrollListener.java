package com.baidu.androidstore.widget;

/**
 * scroll listener.
 * called while scroll start or end.
 */
public interface ScrollListener {
    /**
     * scroll start.
     */
    public void onScrollStart();
    /**
     * scroll end.
     */
    public void onScrollEnd();
}
