package com.baidu.androidstore.ui;

/**
 * Told when a tab page starts and ends loading its list.
 */
public interface LoadCallback {
    void onLoadStart(int tabId);

    void onLoadEnd(int tabId);
}
