/*
 * Wraps a WebView as an Android Handler. BaseWebViewClient posts page events (STARTED, PASS_BACK,
 * FAIL_BACK) as messages, and handleMessage turns these into state changes reported to
 * WebViewListener and into progress calls on LoadingListener. Callers first configure the view
 * with setupWebView and may then attach a JS object with setJsObject, which installs the chrome
 * client and a prompt-based bridge. Loads, reloads and back navigation are driven by sending LOAD,
 * LOGIN, RELOAD or ON_BACK messages. A file-chooser request stores a ValueCallback and a camera
 * file path in shared fields, and onActivityResult later completes it; destroy tears down the
 * view.
 */
package com.baidu.androidstore.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.loading.LoadingListener;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.UrlModifier;
import com.baidu.androidstore.webview.jsrequest.JsCallback;

import java.io.File;
import java.util.Map;

/**
 * Manage the loading state of a webview.
 */
@SuppressLint("HandlerLeak")
public class WebViewStateMachine extends Handler implements JsCallback {

    /**
     * Message codes for handleMessage. BaseWebViewClient sends STARTED, PASS_BACK and FAIL_BACK;
     * no code in this class sends LOAD, LOGIN, RELOAD or ON_BACK.
     */
    public static final int WEBVIEW_HANDLER_MSG_LOAD = 1000;
    public static final int WEBVIEW_HANDLER_MSG_STARTED = 1001;
    public static final int WEBVIEW_HANDLER_MSG_PASS_BACK = 1002;
    public static final int WEBVIEW_HANDLER_MSG_FAIL_BACK = 1003;
    public static final int WEBVIEW_HANDLER_MSG_ON_BACK = 1004;
    public static final int WEBVIEW_HANDLER_MSG_RELOAD = 1005;
    public static final int WEBVIEW_HANDLER_MSG_LOGIN = 1006;

    /**
     * State values are only ever compared for equality, so their numeric order carries no meaning.
     */
    public static final int STATE_INVALID = -1;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 0;
    public static final int STATE_BACKING = 2;
    public static final int STATE_BACK_SUCC = 3;
    public static final int STATE_BACK_FAIL = 4;
    public static final int STATE_BACK_EXHAUSTED = 5;

    private static final String LOG_TAG = "WebViewStateMachine";

    WebView webView;
    WebViewListener listener;
    LoadingListener loadingListener;
    Activity activity;
    JsInterfaceManager jsBridge;
    /**
     * Set by openFileChooser, then consumed and cleared by onActivityResult for request code 1.
     */
    ValueCallback<Uri> fileUploadCallback;
    /**
     * Set by createCameraIntent whenever a chooser is built. It is read only when the activity
     * result comes back without an intent.
     */
    String cameraFilePath = null;
    private int state = STATE_INVALID;
    /**
     * Set by LOGIN so that the next finished page clears the back history. FAIL_BACK and ON_BACK
     * cancel it.
     */
    private boolean clearHistoryPending;
    /**
     * Counts finished page loads and is never reset. ON_BACK uses a value above zero to know that
     * at least one page has completed.
     */
    private int backCount = 0;
    /**
     * Kept so destroy can call onDestroy on it.
     */
    private SafeBaseJsObject jsObject;

    public WebViewStateMachine(WebView webView, LoadingListener loadingListener,
            WebViewListener listener) {
        this.webView = webView;
        this.loadingListener = loadingListener;
        this.listener = listener;
    }

    /**
     * Reports every call to the listener, even when the new state equals the old one.
     */
    private void setState(int newState) {
        final int oldState = state;
        this.state = newState;
        if (listener != null) {
            listener.onStateChanged(oldState, newState);
        }
    }

    /**
     * Appends to whatever agent string is current, so each call stacks another suffix.
     * setupWebView adds the app version and setJsObject adds the API version. Any exception is
     * printed and the agent is left unchanged.
     */
    private void appendUserAgent(String userAgentSuffix) {
        try {
            String userAgent = getWebSettings().getUserAgentString() + userAgentSuffix;
            getWebSettings().setUserAgentString(userAgent);
            Logger.log(LOG_TAG, "userAgent=" + userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extra headers are sent only for URLs that UrlModifier.shouldAppendParams accepts. These are
     * the common headers plus "log-titleBar"="1", plus "log-bduss" when a passport uid exists. A
     * failing load is logged and swallowed.
     */
    private void loadUrlWithHeaders(String url) {
        Map<String, String> logHeader = null;
        if (UrlModifier.shouldAppendParams(url)) {
            logHeader = ObtainDataUtils.getCommonHeaders();
            String uid = UserManager.getInstance().getPassportUid();
            if (!TextUtils.isEmpty(uid)) {
                logHeader.put("log-bduss", uid);
            }
            logHeader.put("log-titleBar", "1");
        }
        try {
            if (logHeader != null) {
                webView.loadUrl(url, logHeader);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception: loadUrlWithLogHeader=" + url, e);
        }
    }

    /**
     * Configures settings, the user agent, the page client and the download listener. The chrome
     * client, which handles progress, title, prompts and file choosing, is installed only by
     * setJsObject.
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A failure to enable JavaScript is ignored and setup continues.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // Cached content is used whenever present, even if stale; the network is used only on a
        // cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // On API 16 and above, pages loaded from file URLs may not read other files or other
        // origins. These setters do not exist on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // setDisplayZoomControls is missing on old platforms, and the resulting NoSuchMethodError
        // is caught. Pinch zoom stays enabled either way.
        try {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {
            // swallow
        }
        appendUserAgent("; MoboMarket/" + DeviceUtils.getVersionName(StoreApplication.getAppContext()));

        BaseWebViewClient client = new BaseWebViewClient();
        client.setWebViewStateMachine(this);
        webView.setWebViewClient(client);

        // Add the support of download.
        webView.setDownloadListener(new WebViewDownloadListener(this));

        UiUtils2.removeUnsafeJavascriptInterfaces(webView);

    }

    /**
     * Request code 1 matches the code used by openFileChooser. The callback always receives a
     * value: the picked URI, the camera photo, or null on cancel or failure. It is then cleared so
     * the result is never delivered twice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 1) && (this.fileUploadCallback != null)) {
            Uri result = null;
            if ((intent != null) && (resultCode == Activity.RESULT_OK)) {
                result = intent.getData();
            }
            // No returned data: the camera wrote the photo to cameraFilePath.
            if ((result == null) && (intent == null) && (resultCode == Activity.RESULT_OK)) {
                File photoFile = new File(cameraFilePath);
                if (photoFile.exists()) {
                    result = Uri.fromFile(photoFile);
                    // The media scanner is told about the new photo so it is indexed like other
                    // images.
                    webView.getContext().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            this.fileUploadCallback.onReceiveValue(result);
            this.fileUploadCallback = null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new JsInterfaceManager, registers obj under "mm_global", and routes JS
     * prompts to it through a new CustomWebChromeClient. It also registers this machine as the
     * object's script executor.
     */
    public void setJsObject(SafeBaseJsObject obj) {
        this.jsObject = obj;
        obj.setJsExecutorListener(this);
        jsBridge = new JsInterfaceManager();
        jsBridge.addObject("mm_global", obj);
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        appendUserAgent(" (" + obj.getApiVersion() + ")");
    }

    public void setWebViewClient(BaseWebViewClient client) {
        client.setWebViewStateMachine(this);
        webView.setWebViewClient(client);
    }

    /**
     * The name argument is ignored. The script runs on the UI thread, through loadUrl below KitKat
     * and evaluateJavascript from KitKat on. Nothing runs when activity or webView is null, and
     * exceptions are printed.
     */
    @Override
    @SuppressLint("NewApi")
    public void runScript(String name, final String script) {
        if (activity != null && webView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.loadUrl(script, null);
                        } else {
                            webView.evaluateJavascript(script, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    /**
     * Removal from the parent may throw, so the view is destroyed in finally regardless of the
     * outcome. The webView field keeps its reference afterwards.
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
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                webView.removeAllViews();
                webView.destroy();
            }
        }
        if (activity != null) {
            activity = null;
        }
    }

    public boolean shouldForceFinish() {
        String currentUrl = webView.getUrl();
        Logger.log(LOG_TAG, "shouldForceFinish - currentUrl=" + currentUrl);
        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.contains("force_finish=1")) {
                return true;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && currentUrl.contains("/dev/mobileEntryId")) {
                return true;
            }
        }
        return false;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case WEBVIEW_HANDLER_MSG_LOAD:
        case WEBVIEW_HANDLER_MSG_LOGIN:
            // LOAD and LOGIN need a non-empty String URL in msg.obj; any other payload is ignored.
            if (webView != null && msg.obj != null && msg.obj instanceof String) {
                String url = (String) msg.obj;
                if (!TextUtils.isEmpty(url)) {
                    final String urlWithParams = UrlModifier.appendCommonParams(
                            webView.getContext(), url);
                    // Example: if the view already shows "u?common=params" and appending common
                    // params to "u" yields the same string, the page is reloaded instead of loaded
                    // again. A reload that throws falls back to a full load.
                    if (TextUtils.equals(webView.getUrl(), urlWithParams)) {
                        try {
                            webView.reload();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "reload exception" + urlWithParams, e);
                            loadUrlWithHeaders(urlWithParams);
                        }
                    } else {
                        loadUrlWithHeaders(urlWithParams);
                    }
                    if (msg.what == WEBVIEW_HANDLER_MSG_LOGIN) {
                        clearHistoryPending = true;
                    }
                    // LOADED is set as soon as the load is issued. The STARTED message from
                    // onPageStarted then moves the state to LOADING.
                    setState(STATE_LOADED);
                }
            }
            break;
        case WEBVIEW_HANDLER_MSG_STARTED:
            setState(STATE_LOADING);
            if (loadingListener != null) {
                loadingListener.startLoading();
            }
            break;
        // A finished page counts as a success unless FAIL_BACK already put the state into
        // BACK_EXHAUSTED during this load. On success the state becomes STATE_BACK_FAIL; after an
        // error it stays BACK_EXHAUSTED.
        case WEBVIEW_HANDLER_MSG_PASS_BACK:
            backCount++;
            boolean success = state != STATE_BACK_EXHAUSTED;
            if (loadingListener != null) {
                loadingListener.endLoading(success);
            }
            if (success) {
                setState(STATE_BACK_FAIL);
            }
            // The history clear requested by LOGIN happens here, once the page finishes, and only
            // once per request.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
            break;
        // Sent only for errors on the main page URL. It ends the loading indicator as failed and
        // drops any pending history clear.
        case WEBVIEW_HANDLER_MSG_FAIL_BACK:
            setState(STATE_BACK_EXHAUSTED);
            clearHistoryPending = false;
            if (loadingListener != null) {
                loadingListener.endLoading(false);
            }
            break;
        // The checks run in this order: no view, force-finish URL, view history, then a finished
        // page that is still current. Example: with the first page still loading and backCount 0,
        // the listener gets onBackExhausted.
        case WEBVIEW_HANDLER_MSG_ON_BACK:
            clearHistoryPending = false;
            if (webView == null) {
                if (listener != null) {
                    listener.onBackExhausted();
                }
            } else if (shouldForceFinish()) {
                if (listener != null) {
                    listener.onBackExhausted();
                }
            } else if (webView.canGoBack()) {
                // An indicator still running for the page being left is ended before going back.
                if (state == STATE_LOADING && loadingListener != null) {
                    loadingListener.endLoading(true);
                }
                webView.goBack();
                setState(STATE_BACKING);
            } else if ((state == STATE_LOADED || state == STATE_LOADING) && backCount > 0) {
                webView.stopLoading();
                setState(STATE_BACK_SUCC);
                if (loadingListener != null) {
                    loadingListener.endLoading(true);
                }
            } else {
                if (listener != null) {
                    listener.onBackExhausted();
                }
            }
            break;
        // RELOAD needs a current URL; a reload that throws falls back to loadUrl of the same URL.
        // The case then falls through to default, which only breaks.
        case WEBVIEW_HANDLER_MSG_RELOAD:
            if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                try {
                    webView.reload();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "reload exception", e);
                    webView.loadUrl(webView.getUrl());
                }
                setState(STATE_LOADED);
            }
        default:
            break;
        }
    }

    /**
     * Translates page callbacks into machine messages. setWebViewStateMachine must be called
     * before the view uses this client, since every callback dereferences machine.
     */
    public static class BaseWebViewClient extends WebViewClient {
        private WebViewStateMachine machine;
        /**
         * The last URL seen in onPageStarted. Errors for any other URL, such as subresources, are
         * ignored.
         */
        private String currentUrl;

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log("WebViewStateMachine", "onPageFinished:" + url);
            this.machine.sendEmptyMessage(WEBVIEW_HANDLER_MSG_PASS_BACK);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log("WebViewStateMachine", "onPageStarted:" + url);
            this.currentUrl = url;
            this.machine.sendEmptyMessage(WEBVIEW_HANDLER_MSG_STARTED);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log("WebViewStateMachine", "onReceivedError, errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
            if (TextUtils.equals(failingUrl, this.currentUrl))
                this.machine.sendEmptyMessage(WEBVIEW_HANDLER_MSG_FAIL_BACK);
        }

        /**
         * Every SSL error cancels that load, and no state message is sent.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log("WebViewStateMachine", "onReceivedSslError, handler=" + handler + " error=" + error);
            handler.cancel();
        }

        public void setWebViewStateMachine(WebViewStateMachine machine) {
            this.machine = machine;
        }

        /**
         * Returning false lets the WebView load every URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("WebViewStateMachine", "shouldOverrideUrlLoading:" + url);
            return false;
        }
    }

    /**
     * Forwards JS prompts to the bridge, progress to LoadingListener and titles to
     * WebViewListener, and runs the file chooser. The constructor takes the view's context as the
     * activity when none was set, so downloads and choosers have one.
     */
    public static class CustomWebChromeClient extends WebChromeClient {
        final WebViewStateMachine machine;

        public CustomWebChromeClient(WebViewStateMachine machine) {
            this.machine = machine;
            if ((machine.activity == null) && ((machine.webView.getContext() instanceof Activity)))
                machine.activity = ((Activity) machine.webView.getContext());
        }

        private Intent createCamcorderIntent() {
            return new Intent("android.media.action.VIDEO_CAPTURE");
        }

        /**
         * As a side effect, this stores a new path DCIM/browser-photo/<currentTimeMillis>.jpg in
         * machine.cameraFilePath and creates the folder. The camera writes to that file through
         * the "output" extra, which is why onActivityResult can get a null intent.
         */
        private Intent createCameraIntent() {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            System.out.println("externalDataDir:" + externalDataDir);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photo");
            cameraDataDir.mkdirs();
            machine.cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            System.out.println("mcamerafilepath:" + machine.cameraFilePath);
            intent.putExtra("output", Uri.fromFile(new File(machine.cameraFilePath)));
            return intent;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent intent = new Intent("android.intent.action.CHOOSER");
            intent.putExtra("android.intent.extra.INITIAL_INTENTS", intents);
            intent.putExtra("android.intent.extra.TITLE", "File Chooser");
            return intent;
        }

        /**
         * Builds a chooser whose main intent picks an openable image, with the camera offered as
         * an extra initial option.
         */
        private Intent createDefaultOpenableIntent() {
            Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
            contentIntent.addCategory("android.intent.category.OPENABLE");
            contentIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Intent chooser = createChooserIntent(new Intent[]{createCameraIntent()});
            chooser.putExtra("android.intent.extra.INTENT", contentIntent);
            return chooser;
        }

        private Intent createSoundRecorderIntent() {
            return new Intent("android.provider.MediaStore.RECORD_SOUND");
        }

        /**
         * While a bridge exists, every prompt is handed to it and true is returned, so the WebView
         * shows no prompt dialog.
         */
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (this.machine.jsBridge != null) {
                this.machine.jsBridge.handlePrompt(view, url, message, defaultValue, result);
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.log("WebViewStateMachine", "onProgressChanged:" + newProgress);
            if (this.machine.loadingListener != null)
                this.machine.loadingListener.setProgress(newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            if (this.machine.listener != null)
                this.machine.listener.onTitleChanged(title);
        }

        /**
         * The three overloads match signatures the WebView calls on different platform versions.
         * All of them ignore acceptType and capture and open the same image chooser. The callback
         * is stored even when there is no activity, in which case no chooser starts.
         */
        public void openFileChooser(ValueCallback<Uri> callback) {
            if (callback != null) {
                this.machine.fileUploadCallback = callback;
                if (this.machine.activity != null)
                    this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
            }
        }

        public void openFileChooser(ValueCallback callback, String acceptType) {
            if (callback != null) {
                this.machine.fileUploadCallback = callback;
                if (this.machine.activity != null)
                    this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
            }
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            if (callback != null) {
                this.machine.fileUploadCallback = callback;
                if (this.machine.activity != null)
                    this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
            }
        }
    }

}
