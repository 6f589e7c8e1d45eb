/*
 * Single-method callback that hands over a URL; ScoreWebViewController implements it.
 */
package com.baidu.androidstore.user.ui;

public interface UrlCallback {

    void onUrl(String url);

}
