/*
 * Opens a web page with a title in WebViewActivity, then sets the web view to a fixed initial
 * scale with normal layout.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.webview.WebViewActivity;

public class RingWebViewActivity extends WebViewActivity {

    /**
     * Packs the url and title into a bundle and starts this activity through IntentLauncher.
     */
    public static void open(Context context, String url, String title) {
        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("title", title);
        IntentLauncher.startActivityWithBundle(context, RingWebViewActivity.class, args);
    }

    /**
     * Turns off the wide viewport and sets the initial scale to 100 times the screen density,
     * truncated: density 2.0 gives 200, and density 2.625 gives 262.
     */
    private void openInBrowserIfRequested() {
        final float density = getResources().getDisplayMetrics().density;
        webView.getSettings().setUseWideViewPort(false);
        int intScale = (int)(100 * density);
        webView.setInitialScale(intScale);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openInBrowserIfRequested();
    }

}
