/*
 * Exposes one JavaScript-callable method that hands the page's login result string to the owning
 * handler. It reposts the string onto that handler's Android Handler, so the result is processed
 * on the Handler's thread and not on the WebView's JavaScript thread.
 */
package com.baidu.androidstore.passport.ui;

import android.webkit.JavascriptInterface;

import com.baidu.androidstore.utils.Logger;

class FacebookLoginCallback {
    final PassportWebViewHandler handler;

    FacebookLoginCallback(PassportWebViewHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void wapUserCallback(final String result) {
        Logger.debug(PassportWebViewHandler.TAG, "wapUserCallback");
        handler.mHandler.post(new Runnable() {

            @Override
            public void run() {
                handler.onPassportWebViewLoginCallBack(result);
            }
        });
    }
}
