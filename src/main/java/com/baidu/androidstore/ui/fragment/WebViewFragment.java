/*
 * Shows a web page in a WebView driven by a WebViewStateMachine. onCreateView reads the cache mode
 * and URL from the arguments, builds the state machine in onShow and attaches a JS object in
 * checkVisibility. It then loads tabUrl when canRefresh allows, by posting a message to the state
 * machine. Resume and pause are passed on to the WebView, and destroy to the state machine.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UrlModifier;
import com.baidu.androidstore.webview.SafeBaseJsObject;
import com.baidu.androidstore.webview.WebViewListener;
import com.baidu.androidstore.webview.WebViewStateMachine;
import com.baidu.androidstore.webview.webpreload.WebPreloadManager;

/**
 * WebView的Fragment
 */
public class WebViewFragment extends BaseFragment implements WebViewListener {

    protected WebView webView;
    private SafeBaseJsObject jsObject;
    protected WebViewStateMachine stateMachine;
    /**
     * -1 means no override, so onShow leaves the cache mode that setupWebView set.
     */
    private int cacheMode = -1;

    @Override
    public void loadData() {
        Logger.d("WebViewFragment","loadData:"+tabUrl);
        // Posts message 1000 with the URL to the state machine, so onShow must have created the
        // state machine first.
        stateMachine.obtainMessage(1000, tabUrl).sendToTarget();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void onShow() {
        stateMachine = new WebViewStateMachine(webView, emptyViewHelper,
                this);
        stateMachine.setupWebView();
        if (cacheMode != -1) {
            stateMachine.getWebSettings().setCacheMode(cacheMode);
        }
    }

    protected void checkVisibility() {
        // Needs the state machine that onShow creates, so it must run after onShow.
        jsObject = new SafeBaseJsObject(getActivity());
        stateMachine.setJsObject(jsObject);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // If arguments exist but lack cache_mode, 1 is used; without arguments, cacheMode
            // stays -1.
            cacheMode = args.getInt("cache_mode", 1);
        }
        // An empty tabUrl falls back to a fixed home URL.
        if (TextUtils.isEmpty(tabUrl)) {
            tabUrl = "http://m.store-home.example";
        }
        // Common parameters are appended to whichever URL is used.
        tabUrl = UrlModifier.appendCommonParams(getActivity(), tabUrl);
    }

    @Override
    public void onBackExhausted() {
        if (getActivity() != null) {
            // Passes the back press on to the activity while the fragment is attached.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    /** Steps back in the page's history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Reloads only while a refresh is in progress.
        if (isRefreshing()) {
            loadData();
        }
    }

    @Override
    public boolean isCacheSupported() {
        // Sends message 1004 to the state machine and reports that caching is supported.
        stateMachine.sendEmptyMessage(1004);
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Preloading is finished before this fragment creates its own WebView.
        WebPreloadManager.getInstance(context).finish();
        final View rootView = inflater.inflate(R.layout.web_view, container, false);
        View emptyView = rootView.findViewById(R.id.ll_empty);
        webView = (WebView) rootView.findViewById(R.id.wvwebview);
        initEmptyView(emptyView);
        loadArguments();
        onShow();
        checkVisibility();
        // The first load happens only when canRefresh allows it.
        if (canRefresh()) {
            loadData();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        // WebView.onResume and onPause are public only from Honeycomb onward, so older versions
        // skip them; the WebView resumes before the base class does and pauses after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stateMachine is null if onCreateView never ran.
        if (stateMachine != null) {
            stateMachine.destroy();
        }
    }

    @Override
    public void onStateChanged(int state, int lastState) {
    }

}
