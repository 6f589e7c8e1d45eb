package com.baidu.androidstore.webview;

/**
 * To consume string value.
 */
public interface StringConsumer {
    public void accept(String value);
}
