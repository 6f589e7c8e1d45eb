/*
 * Relays WebView page callbacks to the owning WebViewStateMachine as empty messages, so its state
 * logic runs in that handler's handleMessage. It records the URL of the page that last started, so
 * an error is reported only when it concerns that page; errors for any other URL are dropped.
 * setWebViewStateMachine must be called before any page loads, because every page callback
 * dereferences the machine.
 */
package com.baidu.androidstore.ui;

import static com.baidu.androidstore.ui.WebViewStateMachine.EVENT_PAGE_ERROR;
import static com.baidu.androidstore.ui.WebViewStateMachine.EVENT_PAGE_FINISH;
import static com.baidu.androidstore.ui.WebViewStateMachine.EVENT_PAGE_START;
import static com.baidu.androidstore.ui.WebViewStateMachine.TAG;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.androidstore.utils.Logger;

public class WebViewStateMachine$BaseWebViewClient extends WebViewClient {

    private WebViewStateMachine webViewStateMachine;
    /**
     * URL from the latest onPageStarted, compared against the failing URL in onReceivedError.
     */
    private String currentUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(TAG, "shouldOverrideUrlLoading:" + url);
        // Returning false lets the WebView load every link itself; this callback only logs.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug(TAG, "onPageFinished:" + url);
        webViewStateMachine.sendEmptyMessage(EVENT_PAGE_FINISH);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.debug(TAG, "onPageStarted:" + url);
        currentUrl = url;
        webViewStateMachine.sendEmptyMessage(EVENT_PAGE_START);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.debug(TAG, "onReceivedError:" + failingUrl);
        // TextUtils.equals also counts two nulls as equal, so a null failing URL matches when no
        // page has started yet.
        if (TextUtils.equals(failingUrl, currentUrl)) {
            webViewStateMachine.sendEmptyMessage(EVENT_PAGE_ERROR);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Any certificate error cancels the load instead of proceeding.
        handler.cancel();
    }

    public void setWebViewStateMachine(WebViewStateMachine webViewStateMachine) {
        this.webViewStateMachine = webViewStateMachine;
    }
}
