package com.baidu.androidstore.widget.pull;

/**
 * The direction a pull-to-refresh view scrolls in.
 */
public enum ScrollDirection {
    VERTICAL,
    HORIZONTAL,
}
