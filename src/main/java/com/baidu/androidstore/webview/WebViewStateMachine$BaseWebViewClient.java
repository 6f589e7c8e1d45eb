package com.baidu.androidstore.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.androidstore.utils.Logger;

public class WebViewStateMachine$BaseWebViewClient extends WebViewClient {
    private WebViewStateMachine machine;
    private String currentUrl;

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log("WebViewStateMachine", "onPageFinished:" + url);
        this.machine.sendEmptyMessage(1002);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.log("WebViewStateMachine", "onPageStarted:" + url);
        this.currentUrl = url;
        this.machine.sendEmptyMessage(1001);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("WebViewStateMachine", "onReceivedError, errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
        if (TextUtils.equals(failingUrl, this.currentUrl))
            this.machine.sendEmptyMessage(1003);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.log("WebViewStateMachine", "onReceivedSslError, handler=" + handler + " error=" + error);
        handler.cancel();
    }

    public void setWebViewStateMachine(WebViewStateMachine machine) {
        this.machine = machine;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("WebViewStateMachine", "shouldOverrideUrlLoading:" + url);
        return false;
    }
}
