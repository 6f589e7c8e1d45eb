package com.baidu.androidstore.widget.pull.loading;

/**
 * How a loading header presents itself: the default look, or the one of the app lists.
 */
public enum PullViewMode {
    DEFAULT,
    APPS,
}
