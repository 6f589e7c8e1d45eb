package com.baidu.androidstore.webview;

/**
 * An interface that used to monitor some state of a web view.
 */
public interface WebViewListener {

    public void onBackExhausted();

    public void onStateChanged(int oldState, int newState);

    public void onTitleChanged(String title);
}
