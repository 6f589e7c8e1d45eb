/*
 * Hosts the passport login page in a WebView that has JavaScript and DOM storage on and caching
 * and saved form data off. Cookies are cleared before the page loads. In onCreate,
 * openInBrowserIfNeeded sets up the WebView and installs a PassportWebViewHandler, which receives
 * the page's JavaScript login callback. Page-load failures, back presses and page closing are then
 * forwarded to the handler, so failures and cancellations reach PassportManager as well as logins.
 * The handler in turn calls callFinish to close this activity once it has dispatched a result.
 */
package com.baidu.androidstore.passport.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.ui.WebViewActivity;
import com.baidu.androidstore.utils.UiUtils2;

public class PassportWebViewActivity extends WebViewActivity implements PassportWebViewHandler.ActivityDelegate {

    private WebView webView2;

    private final String logTag = "PassportWebViewActivity";

    PassportWebViewHandler handler = new PassportWebViewHandler();

    public static void start(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title", title);
        ActivityLauncher.launch(context, PassportWebViewActivity.class, bundle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openInBrowserIfNeeded() {
        webView2 = (WebView) findViewById(com.baidu.androidstore.R.id.wvwebview);
        webView2.getSettings().setAllowFileAccess(true);
        webView2.getSettings().setBuiltInZoomControls(true);
        webView2.getSettings().setSupportZoom(true);
        webView2.getSettings().setUseWideViewPort(true);
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setSaveFormData(false);
        webView2.getSettings().setAppCacheEnabled(false);
        webView2.getSettings().setSavePassword(false);
        webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        UiUtils2.removeUnsafeJavascriptInterfaces(webView);
        // Failures while setting up or clearing cookies are ignored so the page still opens;
        // clearing means the page starts without cookies from an earlier session.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        } catch (Throwable e) {
        }
        // Installed after JavaScript is enabled, so the page can reach the "login" interface that
        // the handler registers.
        handler.install(webView2, PassportWebViewActivity.this);
    }

    @Override
    public void onPageLoaded(boolean loadSuccess) {
        super.onPageLoaded(loadSuccess);
        // Only failures are forwarded; the handler then dispatches LOAD_PAGE_FAILED and closes
        // this activity through callFinish.
        if (!loadSuccess) {
            handler.onLoadPageFailed();
        }
    }

    @Override
    public void callFinish() {
        finish();
    }

    @Override
    public void hideInputMethod() {
        super.hideInputMethod();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception here, including one from webView2 not yet being assigned, is ignored.
            imm.hideSoftInputFromWindow(webView2.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        openInBrowserIfNeeded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, e.g. after two page loads the first back returns
        // to the earlier page. Only when no history is left does it finish and let the handler
        // dispatch USER_CANCELED, and only if no login callback has arrived.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView2.canGoBack()) {
            webView2.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handler.onActivityFinished();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void closePage() {
        // Reported before the base class closes the page, so a close before any login callback is
        // dispatched as USER_CANCELED.
        handler.onActivityFinished();
        super.closePage();
    }
}
