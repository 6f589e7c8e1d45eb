/*
 * Shows a web page inside a title-bar activity, reading the URL, title, cache mode and share data
 * from the launching intent. onCreate wires up the views, then builds a WebViewStateMachine,
 * attaches a SafeBaseJsObject to it and asks it to load webUrl by sending message 1000. That order
 * matters because initJsObject and restartActivity both use stateMachine. The state machine gets
 * this activity as its listener and reports back through onStateChanged, onTitleChanged and
 * onBackExhausted. Back presses go to the state machine as message 1004. The title bar layout is
 * recomputed whenever the title or a button's visibility changes, and script can fill
 * shareLinkInfo to reveal a share button.
 */
package com.baidu.androidstore.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.loading.LoadingListener;
import com.baidu.androidstore.ui.loading.ProgressLoadingListener;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.webview.webpreload.WebPreloadManager;

public class WebViewActivity extends BaseNavigationActivity implements WebViewListener, View.OnClickListener {
    static final String simpleName = WebViewActivity.class.getSimpleName();

    /**
     * 是否显示title bar栏
     */
    protected boolean isShowBar = false;

    /**
     * webView控件
     */
    protected WebView webView;
    /**
     * 加载的网页地址
     */
    protected String webUrl;

    /**
     * 页面的标题
     */
    protected String title;

    /**
     * 页面的加载进度
     */
    protected ProgressBar progressBar;

    /**
     * 标题控件
     */
    protected TextView titleView;

    /**
     * 分享按钮
     */
    protected View shareButton;

    /**
     * 关闭按钮
     */
    protected View closeButton;
    /**
     * 返回按钮
     */
    protected View backButton;

    /**
     * 分享数据对象
     */
    protected ShareInfoValues shareInfo;

    /**
     * Created in initJsObject and handed to the state machine; its methods reach back into this
     * activity through its context.
     */
    protected SafeBaseJsObject jsObject;

    /**
     * -1 means leave the WebView cache mode unchanged. initIntentParams replaces it with
     * LOAD_CACHE_ELSE_NETWORK whenever the intent has extras but no cache_mode, so -1 survives
     * only when there are no extras.
     */
    protected int cacheMode = -1;

    /**
     * Public so CustomWebViewClient can post load messages to it; null until setupMockPage runs.
     */
    public WebViewStateMachine stateMachine;

    /**
     * Filled by SafeBaseJsObject.setTitleBarShare and read by shareCurrentPage when the share
     * button is tapped.
     */
    protected WebPageInfo shareLinkInfo = new WebPageInfo();

    protected LoadingListener loadingView;

    /**
     * 启动WebViewActivity, 传递Bundle对象
     */
    public static void startWithBundle(Context context, Bundle bundle) {
        IntentLauncher.startActivityWithBundle(context, WebViewActivity.class, bundle);
    }

    /**
     * Sends no cache_mode extra, so the cache mode falls back to LOAD_CACHE_ELSE_NETWORK in
     * initIntentParams.
     */
    public static void startWithUrl(Context context, String url, String title, int intoPage) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title", title);
        bundle.putInt("start_by_who", intoPage);
        startWithBundle(context, bundle);
    }

    public static void startWithCacheMode(Context context, String url, String title, int cacheMode, int intoPage) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title", title);
        bundle.putInt("cache_mode", cacheMode);
        bundle.putInt("start_by_who", intoPage);
        startWithBundle(context, bundle);
    }

    /**
     * 判断是否需要用浏览器打开当前链接
     *
     * @return 是否用浏览器打开当前链接
     */
    private boolean openInBrowserIfRequested() {
        Intent intent = getIntent();
        if (intent != null) {
            // When open_by_browser is set, the URL is handed to an external viewer. onCreate then
            // finishes this activity, although the load message has already been sent by then.
            boolean openByBrowser = intent.getBooleanExtra("open_by_browser", false);
            if (openByBrowser) {
                IntentLauncher.openUrl(this, intent.getStringExtra("web_url"));
                return true;
            }
        }
        return false;
    }

    private void shareCurrentPage() {
        // The dialog is created once with login flag 3 and reused on later taps; onDestroy
        // releases it.
        if (shareDialog == null) {
            shareDialog = new ShareController(this, 3);
        }
        if (shareLinkInfo != null) {
            // Built fresh on each tap so it reflects the latest values script wrote into
            // shareLinkInfo.
            ShareInfoValues shareInfoValues = new ShareInfoBuilder()
                    .setShareTitle(shareLinkInfo.title)
                    .setFacebookShare(0, shareLinkInfo.description, shareLinkInfo.imageUrl, shareLinkInfo.title, shareLinkInfo.description, shareLinkInfo.url, false)
                    .setTwitterShare(shareLinkInfo.description, shareLinkInfo.url, false)
                    .build();
            shareDialog.setShareInfo(shareInfoValues);
            shareDialog.show();
        }
    }

    private void updateTitleLayout() {
        // Each visible button adds one 40dp slot to its side: back and close count on the left,
        // share on the right.
        int width = UiUtils2.dpToPx(40.0F);
        int leftOffset = 0, rightOffset = 0;
        if (backButton.getVisibility() == View.VISIBLE) {
            leftOffset += width;
        }
        if (closeButton.getVisibility() == View.VISIBLE) {
            leftOffset += width;
        }
        if (shareButton.getVisibility() == View.VISIBLE) {
            rightOffset += width;
        }
        String title = titleView.getText().toString();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(titleView.getTextSize());
        int textWidth = (int) textPaint.measureText(title);
        // For example, with 40dp at 120px and all three buttons visible, leftOffset is 240 and
        // rightOffset is 120. If AppConfig.startIndex is 1000 and the text measures 300,
        // startIndex is 350 and both margins stay 0. If the text measures 700, startIndex is 150,
        // so leftMargin becomes 240 and rightMargin 120. Text wider than AppConfig.startIndex
        // gives startIndex 0, so any visible button sets its margin.
        int startIndex = (AppConfig.startIndex - textWidth) < 0 ? 0 : (AppConfig.startIndex - textWidth) / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // Falls back to full-size params when the view has none yet.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // A margin is applied only when that side's buttons exceed startIndex; the right-hand
        // check also counts the left margin just chosen.
        if (leftOffset > startIndex) {
            params.leftMargin = leftOffset;
        } else {
            params.leftMargin = 0;
        }
        if (params.leftMargin + rightOffset > startIndex) {
            params.rightMargin = rightOffset;
        } else {
            params.rightMargin = 0;
        }
        titleView.setLayoutParams(params);
    }

    @Override
    public void onBackExhausted() {
        // Runs the default back handling, which onBackPressed here bypasses by sending every press
        // to the state machine.
        super.onBackPressed();
    }

    @Override
    public void onStateChanged(int prevState, int currentState) {
        if (stateMachine != null) {
            // The close button shows only while the state machine can go back. INVISIBLE keeps its
            // space in the layout, but updateTitleLayout counts only VISIBLE buttons.
            int closeButtonVisbility = stateMachine.canGoBack() ? View.VISIBLE : View.INVISIBLE;
            closeButton.setVisibility(closeButtonVisbility);
            updateTitleLayout();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // A page title is used only when the intent supplied no title, so a title set from the
        // intent is never replaced by the page's own.
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            this.setNavigationTitle(title);
        }
    }

    @Override
    public void setNavigationTitle(Object title) {
        if (title != null && titleView != null) {
            if (title instanceof String) {
                // HTML in the title is parsed and only its plain text is shown, e.g. "<b>Hi</b>"
                // displays as "Hi"; values that are not Strings are ignored.
                Spanned spanned = Html.fromHtml((String) title);
                titleView.setText(spanned.toString());
                updateTitleLayout();
            }
        }
    }

    @Override
    protected void restartActivity() {
        Logger.logMessage(simpleName, "loadData:" + webUrl);
        // Message 1000 carries the URL to load; the state machine does the actual loading.
        stateMachine.obtainMessage(1000, webUrl).sendToTarget();
    }

    protected void setupMockPage() {
        // Passes loadingView, which stays null if initLoadingView got no container.
        stateMachine = new WebViewStateMachine(webView, loadingView, this);
        stateMachine.setupWebView();
        // The cache mode is set on the state machine's settings only when initIntentParams
        // produced one.
        if (cacheMode != -1) {
            stateMachine.getWebSettings().setCacheMode(cacheMode);
        }
        stateMachine.setWebViewClient(new CustomWebViewClient(this));
    }

    public static class CustomWebViewClient extends WebViewStateMachine.BaseWebViewClient {
        final WebViewActivity activity;

        public CustomWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logMessage(simpleName, "shouldOverrideUrlLoading:" + url);
            // Agreement pages are loaded through the state machine instead of by the WebView
            // directly.
            if (url.contains("agreement.html")) {
                activity.stateMachine.obtainMessage(1000, url).sendToTarget();
                return true;
            } else if (url.contains("oauth://com.baidu.androidstore.share")) {
                // An oauth callback without a token just closes the page.
                if (!url.contains("oauth_token")) {
                    activity.finish();
                    return true;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Bundle bundle = new Bundle();
                // The intent's share data is forwarded under the same share_info_flag key it was
                // read from, and the new activity is started before this one finishes.
                if (activity.shareInfo != null) {
                    bundle.putParcelable("share_info_flag", activity.shareInfo);
                } else {
                    Logger.logMessage(simpleName, "shouldOverrideUrlLoading mShareInfoValues is null");
                }
                intent.putExtras(bundle);
                Logger.logMessage(simpleName, "shouldOverrideUrlLoading localUri" + uri);
                IntentLauncher.startIntent(activity, intent);
                activity.finish();
                return true;
            } else if (url.contains("https://api.twitter.com/oauth/authorize?oauth_token")) {
                activity.stateMachine.obtainMessage(1000, url).sendToTarget();
                Log.v(simpleName, url);
                return true;
            }
            return false;
        }
    }

    public void initLoadingView(View loadingContainer) {
        if (loadingContainer != null) {
            if (loadingView == null) {
                // Created only once; later calls just rebind it to the given container.
                loadingView = new ProgressLoadingListener(this.loadingHelper, progressBar);
            }
            loadingView.bindView(loadingContainer);
        }
    }

    protected void initJsObject() {
        // Must run after setupMockPage, because it hands the object to stateMachine.
        jsObject = new SafeBaseJsObject(this);
        stateMachine.setJsObject(jsObject);
    }

    protected void initIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            webUrl = bundle.getString("web_url");
            title = bundle.getString("title");
            isShowBar = bundle.getBoolean("is_show_bar", false);
            // shareInfo is read from the intent directly. When present, its share title overrides
            // the title extra, and an empty share title falls back to a string resource.
            shareInfo = intent.getParcelableExtra("share_info_flag");
            cacheMode = bundle.getInt("cache_mode", WebSettings.LOAD_CACHE_ELSE_NETWORK);
            if (shareInfo != null) {
                title = shareInfo.getShareTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.app_share_login_title);
                }
            } else {
                Logger.logMessage(simpleName, "initIntentParams mShareInfoValues is null");
            }
        }
    }

    protected void closeActivity() {
        finish();
    }

    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
        updateTitleLayout();
    }

    @Override
    public void onBackPressed() {
        // Every back press, from the hardware key or the back button, goes to the state machine as
        // message 1004 instead of closing the activity.
        stateMachine.sendEmptyMessage(1004);
    }

    private ShareController shareDialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_page: {
                closeActivity();
                break;
            }
            case R.id.btn_back_page: {
                onBackPressed();
                break;
            }
            case R.id.btn_share: {
                shareCurrentPage();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = layoutInflater.inflate(R.layout.activity_web_view, null);
        View loadingContainer = content.findViewById(R.id.ll_empty);
        webView = (WebView) content.findViewById(R.id.wvwebview);
        titleView = (TextView) content.findViewById(R.id.tv_bar_title);
        progressBar = (ProgressBar) content.findViewById(R.id.probar_netpage);
        shareButton = content.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // The share button starts hidden until script calls setTitleBarShare with a non-empty
        // title.
        shareButton.setVisibility(View.GONE);
        closeButton = content.findViewById(R.id.btn_close_page);
        closeButton.setOnClickListener(this);
        backButton = content.findViewById(R.id.btn_back_page);
        backButton.setOnClickListener(this);
        addContentView(content);
        // 初始化arguments参数
        initIntentParams();
        setNavigationMode(0);
        setNavigationTitle(title);
        initLoadingView(loadingContainer);
        setupMockPage();
        initJsObject();
        WebPreloadManager.getInstance(this).finish();
        // 数据初始化
        restartActivity();
        // Checked after the load message has been sent, so a link opened in the browser still
        // triggers that message before finish.
        if (openInBrowserIfRequested()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having built stateMachine in setupMockPage.
        stateMachine.destroy();
        if (shareDialog != null) {
            shareDialog.release();
        }
    }
}
