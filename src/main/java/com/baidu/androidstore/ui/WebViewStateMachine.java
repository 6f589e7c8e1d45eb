/*
 * A Handler that drives one WebView through a small load state machine. BaseWebViewClient posts
 * page start, finish and error events, and callers post redirect, reload and back-press messages.
 * handleMessage then updates state, the progress bar, the PageStateListener and the ExitHandler.
 * initSettings configures the WebView and installs the client, and setJsObject installs the JS
 * bridge and the chrome client; both dereference webView, so it must be non-null. The class also
 * answers file-chooser results, runs scripts requested by the bridge, and releases the WebView in
 * destroy.
 */
package com.baidu.androidstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.js.JsExecutorListener;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.ChannelUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.JsInjector;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UrlUtils;

import java.io.File;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class WebViewStateMachine extends Handler implements JsExecutorListener {

    static final String TAG = "WebViewStateMachine";

    /**
     * Values of Message.what handled in handleMessage; the three page events are package-visible
     * so BaseWebViewClient can send them.
     */
    private static final int EVENT_REDIRECT = 1000;
    static final int EVENT_PAGE_START = 1001;
    static final int EVENT_PAGE_FINISH = 1002;
    static final int EVENT_PAGE_ERROR = 1003;
    private static final int EVENT_BACK_PRESSED = 1004;
    private static final int EVENT_RELOAD = 1005;
    private static final int EVENT_REDIRECT_CLEAR_HISTORY = 1006;

    /**
     * Values held in state; only STATE_PAGE_ERROR, STATE_PAGE_START and STATE_LOAD_URL are read
     * back, by the finish and back-press branches.
     */
    private static final int STATE_IDLE = -1;
    private static final int STATE_LOAD_URL = 0;
    private static final int STATE_PAGE_START = 1;
    private static final int STATE_PAGE_BACK = 2;
    private static final int STATE_ERROR_EXIT = 3;
    private static final int STATE_PAGE_FINISH = 4;
    private static final int STATE_PAGE_ERROR = 5;



    private int state = STATE_IDLE;
    /**
     * Counts finished loads and is never reset; a nonzero value tells the back-press branch that
     * at least one page has finished before.
     */
    private int pageFinishCount = 0;

    /**
     * Package-private fields that CustomWebChromeClient reads and writes directly.
     */
    WebView webView;
    ProgressBar progressBar;
    JsInjector jsInjector;
    /**
     * Pending upload callback, set by the chrome client, then answered and cleared in
     * onActivityResult.
     */
    ValueCallback<Uri> filePathCallback;
    String cameraFilePath = null;
    Activity activity;
    private SafeBaseJsObject jsObject;
    private PageStateListener pageListener;
    private ExitHandler exitHandler;
    /**
     * Set by EVENT_REDIRECT_CLEAR_HISTORY, consumed by the next page finish, and cancelled by a
     * page error or a back press.
     */
    private boolean clearHistoryOnLoad;

    public WebViewStateMachine(WebView webView,
                               PageStateListener pageListener,
                               ProgressBar progressBar,
                               ExitHandler exitHandler) {
        this.webView = webView;
        this.pageListener = pageListener;
        this.progressBar = progressBar;
        this.exitHandler = exitHandler;
    }

    /**
     * Leaves progressBar null, so a page start notifies pageListener.onPageLoadStarted instead of
     * showing a bar.
     */
    public WebViewStateMachine(WebView webView, PageStateListener pageListener, ExitHandler exitHandler) {
        this.webView = webView;
        this.pageListener = pageListener;
        this.exitHandler = exitHandler;
    }

    /**
     * Each call appends once more to the current string. For example, initSettings then
     * setJsObject yields the default agent, then "; MoboMarket/" and the version, then " (" with
     * the API version and ")". On an exception the agent is left unchanged.
     */
    private void appendUserAgent(String suffix) {
        try {
            String userAgent = getSettings().getUserAgentString() + suffix;
            getSettings().setUserAgentString(userAgent);
            Logger.debug(TAG, "userAgent=" + userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrlWithLogHeader(String url) {
        Map<String,String> mapHeaders = null;

        // Only store URLs get the common request headers, plus log-bduss when that value is
        // non-empty and log-titleBar set to "1"; other URLs load with no extra headers.
        if (UrlUtils.isStoreUrl(url)) {
            mapHeaders = RequestHelper.getCommonHeaders();
            String bduss = UserManager.getInstance().getBduss();
            if (!TextUtils.isEmpty(bduss)) {
                mapHeaders.put("log-bduss", bduss);
            }
            mapHeaders.put("log-titleBar", "1");
        }

        // Load failures are logged rather than thrown, so handleMessage keeps running.
        try {
            if (mapHeaders != null) {
                webView.loadUrl(url, mapHeaders);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: loadUrlWithLogHeader=" + url, e);
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // webview cache 设置
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setSaveFormData(false); // 设置不保存表单数据
        settings.setAppCacheEnabled(false); // 设置不采用官方提供的app缓存

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        // These setters exist from Jelly Bean on; they stop file URLs from reaching other origins
        // or other files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // Platforms without setDisplayZoomControls throw NoSuchMethodError here; it is caught so
        // pinch zoom stays on without on-screen buttons.
        try {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {

        }

        appendUserAgent("; MoboMarket/" + ChannelUtils.getVersionName(StoreApplication.getInstance()));


        // Installs a default client bound to this machine; setWebViewClient can replace it later.
        WebViewStateMachine$BaseWebViewClient baseWebViewClient = new WebViewStateMachine$BaseWebViewClient();
        baseWebViewClient.setWebViewStateMachine(this);
        webView.setWebViewClient(baseWebViewClient);
        webView.setDownloadListener(new DownloadListenerImpl(this));
        UiUtils2.removeUnsafeJavascriptInterfaces(webView);
    }

    /**
     * Answers the upload started by CustomWebChromeClient with request code 1. A picked item's
     * data URI is used; an OK result with no intent means the camera wrote to cameraFilePath, so
     * that file is returned if it exists and a media scan is broadcast. The callback gets exactly
     * one value, null when cancelled or when nothing was found, and is then cleared so a later
     * result cannot answer it again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri ret = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    ret = intent.getData();
                }
                if (ret == null && intent == null && resultCode == Activity.RESULT_OK) {

                    // 构建图片路径
                    File file = new File(cameraFilePath);
                    if (file.exists()) {
                        ret = Uri.fromFile(file);
                        // 更新相册
                        Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret);
                        webView.getContext().sendBroadcast(updateIntent);
                    }
                }
                filePathCallback.onReceiveValue(ret);
                filePathCallback = null;
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * jsObject must be non-null. Scripts it requests run through executeJs, JsInjector exposes it
     * to prompt calls under "mm_global", the new chrome client routes prompts there, and its API
     * version is added to the user agent.
     */
    public void setJsObject(SafeBaseJsObject jsObject) {
        this.jsObject = jsObject;
        jsObject.setJsExecutorListener(this);
        jsInjector = new JsInjector();
        jsInjector.addJsObject("mm_global", jsObject);
        webView.setWebChromeClient(new WebViewStateMachine$CustomWebChromeClient(this));
        appendUserAgent(" (" + jsObject.getApiVersion() + ")");
    }

    /**
     * Binds a replacement client to this machine so page events still reach handleMessage.
     */
    public void setWebViewClient(WebViewStateMachine$BaseWebViewClient baseWebViewClient) {
        baseWebViewClient.setWebViewStateMachine(this);
        webView.setWebViewClient(baseWebViewClient);
    }

    @SuppressLint("NewApi")
    @Override
    public void executeJs(String url, final String js) {
        if (activity != null && webView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.loadUrl(js, null);
                        } else {
                            webView.evaluateJavascript(js, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * The WebView is detached from its parent first; finally still clears and destroys it even
     * when detaching throws. After this the WebView must not be used again.
     */
    public void destroy() {
        if (jsObject != null) {
            jsObject.onDestroy();
        }

        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                webView.removeAllViews();
                webView.destroy();
            }
        }

        if (activity != null) {
            activity = null;
        }
    }

    /**
     * For example, a current URL containing "?force_finish=1" gives true; a null or empty URL
     * gives false.
     */
    public boolean shouldForceFinish() {
        String url = webView.getUrl();
        Logger.debug(TAG, "shouldForceFinish - currentUrl=" + url);
        if (!TextUtils.isEmpty(url)) {
            return url.contains("force_finish=1");
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean isSucceed;
        switch (msg.what) {
            // The URL is built with UrlUtils.buildUrl; if the result equals the current URL the
            // page is reloaded instead, and a failed reload falls back to loading it. An empty or
            // non-String obj is ignored and leaves state as it was.
            case EVENT_REDIRECT:
            case EVENT_REDIRECT_CLEAR_HISTORY:
                if (webView != null && msg.obj != null && msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    if (!TextUtils.isEmpty(url)) {
                        url = UrlUtils.buildUrl(webView.getContext(), url);
                        if (TextUtils.equals(webView.getUrl(), url)) {
                            try {
                                webView.reload();
                            } catch (Exception e) {
                                Log.e(TAG, "reload exception" + url, e);
                                loadUrlWithLogHeader(url);
                            }
                        } else {
                            loadUrlWithLogHeader(url);
                        }

                        // The flag is acted on when the redirected page finishes, not now.
                        if (msg.what == EVENT_REDIRECT_CLEAR_HISTORY) {
                            clearHistoryOnLoad = true;
                        }

                        state = STATE_LOAD_URL;
                    }
                }
                break;
            // With a progress bar the bar is shown; with no bar the listener is told instead.
            case EVENT_PAGE_START:
                state = STATE_PAGE_START;
                if (progressBar == null) {
                    if (pageListener != null) {
                        pageListener.onPageLoadStarted();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case EVENT_PAGE_FINISH:
                pageFinishCount++;
                // A finish that follows an error is reported as a failure and leaves state at
                // STATE_PAGE_ERROR. For example, start, error, finish tells the listener false
                // twice, once from each event.
                isSucceed = state != STATE_PAGE_ERROR;
                if (pageListener != null) {
                    pageListener.onPageLoadFinished(isSucceed);
                }
                if (isSucceed) {
                    state = STATE_PAGE_FINISH;
                }

                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    // Done only after the redirected page finished, so back navigation cannot
                    // return to pages from before the redirect.
                    webView.clearHistory();
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case EVENT_PAGE_ERROR:
                state = STATE_PAGE_ERROR;
                clearHistoryOnLoad = false;
                if (pageListener != null) {
                    pageListener.onPageLoadFinished(false);
                }
                if (progressBar != null) {
                    // The bar is filled but not hidden; only a later EVENT_PAGE_FINISH hides it.
                    progressBar.setProgress(100);
                }
                break;
            case EVENT_BACK_PRESSED:
                // Order: no WebView or a force_finish URL exits. Otherwise it goes back in
                // history, first reporting the load finished if one was mid-start. With no
                // history, a load in progress after an earlier finished page is stopped and the
                // user stays. Anything else exits; for example, a first page still loading with
                // pageFinishCount 0 exits.
                clearHistoryOnLoad = false;
                if (webView == null) {
                    if (exitHandler != null) {
                        exitHandler.exit();
                    }
                } else if (shouldForceFinish()) {
                    if (exitHandler != null) {
                        exitHandler.exit();
                    }
                } else {
                    if (webView.canGoBack()) {
                        if (state == STATE_PAGE_START) {
                            if (pageListener != null) {
                                pageListener.onPageLoadFinished(true);
                            }
                        }
                        webView.goBack();
                        state = STATE_PAGE_BACK;
                    } else if ((state == STATE_LOAD_URL || state == STATE_PAGE_START)
                            && pageFinishCount > 0) {
                        webView.stopLoading();
                        // With this state and no history, the next back press falls through to
                        // exit.
                        state = STATE_ERROR_EXIT;
                        if (pageListener != null) {
                            pageListener.onPageLoadFinished(true);
                        }
                    } else {
                        if (exitHandler != null) {
                            exitHandler.exit();
                        }
                    }
                }
                break;
            case EVENT_RELOAD:
                // Reloads only when the WebView has a URL, and falls back to loading that URL if
                // reload throws.
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    try {
                        webView.reload();
                    } catch (Exception e) {
                        Log.e(TAG, "reload exception", e);
                        webView.loadUrl(webView.getUrl());
                    }
                    state = STATE_LOAD_URL;
                }
                break;
        }
    }
}
