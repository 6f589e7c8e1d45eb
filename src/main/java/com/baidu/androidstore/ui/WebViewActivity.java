/*
 * Hosts a web page in a WebView driven by a WebViewStateMachine. onCreate reads the URL, title,
 * cache mode and share info from the intent, builds the state machine and the JS object, then
 * loadData posts message 1000 with the URL. Back presses go to the state machine as message 1004,
 * and finishFromWeb performs the real back navigation. CustomWebViewClient sends agreement and
 * twitter authorize links through the same load message, and turns an oauth share callback into a
 * VIEW intent carrying the share info. The share button builds its share data from shareParams.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreBaseActivity;
import com.baidu.androidstore.launcher.ActivityLauncher;
import com.baidu.androidstore.share.ShareHelper;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webpreload.WebPreloadManager;

public class WebViewActivity extends StoreBaseActivity implements
        View.OnClickListener, ExitHandler {
    static final String TAG = WebViewActivity.class.getSimpleName();
    protected WebView webView;
    protected ProgressBar progressBar;
    protected View shareButton;
    protected TextView titleView;
    protected String webUrl;
    protected String title;
    protected boolean showBar = false;
    /**
     * -1 leaves the WebView's cache mode unchanged; readIntentParams sets 1 when extras exist but
     * carry no "cache_mode", so -1 survives only without extras or when passed explicitly.
     */
    protected int cacheMode = -1;
    /**
     * From "share_info_flag"; its title overrides the intent title, and it is forwarded with the
     * oauth callback.
     */
    protected ShareInfoValues shareInfo;
    public WebViewStateMachine stateMachine;
    protected SafeBaseJsObject jsObject;
   /**
    * Source of every shared field; description is reused as content, summary and text.
    */
   protected ShareParams shareParams = new ShareParams();
  protected View closeButton;

    /**
     * Created on first share and reused afterwards; dismissed in onDestroy.
     */
    private ShareHelper shareDialog;
    private void shareWeb() {
        if (shareDialog == null) {
            shareDialog = new ShareHelper(this);
        }

        if (shareParams != null) {
            final ShareInfoValues info = new ShareInfoBuilder()
                    .setEditable(false)
                    .setTitle(shareParams.title)
                    .setContent(shareParams.description)
                    .setSummary(shareParams.description)
                    .setUrl(shareParams.url)
                    .setText(shareParams.description)
                    .setSubject(shareParams.title)
                    .setImageUrl(shareParams.imageUrl)
                    .setSource(0)
                    .setShareType(3)
                    .build();
            shareDialog.setShareInfo(info);
            shareDialog.show();
        }
    }
    public void setTitleText(String text) {
        if (text != null && titleView != null) {
            // Markup and entities are removed, e.g. "A &amp; <b>B</b>" shows as "A & B". Null text
            // leaves the current title.
            Spanned spanned = Html.fromHtml(text);
            titleView.setText(spanned.toString());
        }
    }

    /**
     * The button is hidden in onCreate, and this is the only place here that shows it.
     */
    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        Logger.log(TAG, "loadData:" + webUrl);
        // Message 1000 with a URL is the load request; the URL interceptor below posts the same
        // code for pages it redirects.
        stateMachine.obtainMessage(1000, webUrl).sendToTarget();

    }

    @Override
    public void finishFromWeb() {
        // Calls super so the real back navigation runs; calling the overridden onBackPressed would
        // only send 1004 to the state machine again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page directly; the state machine receives 1004 first.
        stateMachine.sendEmptyMessage(1004);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share: {
                shareWeb();
                break;
            }
            case R.id.btn_close_page:
                closePage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = viewFactory.inflate(R.layout.activity_web_view, null);
        View emptyView = contentView.findViewById(R.id.ll_empty);
        webView = (WebView) contentView.findViewById(R.id.wvwebview);
        progressBar = (ProgressBar) contentView
                .findViewById(R.id.probar_netpage);
        titleView = (TextView) contentView.findViewById(R.id.tv_bar_title);
        shareButton = contentView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);
        closeButton = contentView.findViewById(R.id.btn_close_page);
        closeButton.setOnClickListener(this);
        setContentLayout(contentView);
        // Intent params are read before the title is set and the state machine is built, since
        // both use title and cacheMode; the state machine must exist before initJsObject and
        // loadData use it.
        readIntentParams();
        setTitleBarType(0);
        setTitleText(title);
        initLoading(emptyView);
        initStateMachine();
        initJsObject();
        WebPreloadManager.getInstance(this).preload();
        loadData();
        // When "open_by_browser" is set, "web_url" is opened externally and this activity
        // finishes; the check runs after the load has been posted.
        if (openInBrowserIfNeeded()) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateMachine.destroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    private boolean openInBrowserIfNeeded() {
        boolean browserOpened = false;
        final Intent intent = getIntent();
        if (intent != null &&
                intent.getBooleanExtra("open_by_browser", false)) {
            ActivityLauncher.openUrl(this, intent.getStringExtra("web_url"));
            browserOpened = true;
        }

        return browserOpened;
    }

    protected void closePage() {
        this.finish();
    }

    protected void initStateMachine() {
        stateMachine = new WebViewStateMachine(webView, container, progressBar, this);
        stateMachine.init();
        // For example, launchWithTitle sends no cache mode, so 1 is applied here;
        // launchWithCacheMode passes its own value.
        if (cacheMode != -1) {
            stateMachine.getSettings().setCacheMode(cacheMode);
        }

        stateMachine.setWebViewClient(new CustomWebViewClient(this));
    }

    public static void launch(Context context, Bundle bundle) {
        ActivityLauncher.start(context, WebViewActivity.class, bundle);
    }

    protected void initJsObject(){
        jsObject = new SafeBaseJsObject(this);
        stateMachine.addJsObject(jsObject);
    }

    public static void launchWithTitle(Context context, String webUrl,
                                       String title, int startedBy) {

        Bundle bundle = new Bundle();
        bundle.putString("web_url", webUrl);
        bundle.putString("title", title);
        bundle.putInt("start_by_who", startedBy);
        ActivityLauncher.start(context, WebViewActivity.class, bundle);
    }

    public static void launchWithCacheMode(Context context, String webUrl,
                                       String title, int cacheMode, int startedBy) {

        Bundle bundle = new Bundle();
        bundle.putString("web_url", webUrl);
        bundle.putString("title", title);
        bundle.putInt("cache_mode", cacheMode);
        bundle.putInt("start_by_who", startedBy);
        ActivityLauncher.start(context, WebViewActivity.class, bundle);
    }

    protected void readIntentParams() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            webUrl = bundle.getString("web_url");
            title = bundle.getString("title");
            showBar = bundle.getBoolean("is_show_bar", false);
            shareInfo = intent.getParcelableExtra("share_info_flag");
            cacheMode = bundle.getInt("cache_mode", 1);

            // The share info's title overrides the intent title, and an empty title falls back to
            // a resource string.
            if (null != shareInfo) {
               this.title = shareInfo.getTitle();
                //有些里面的title传入会为空
               if(TextUtils.isEmpty(title)){
                  this.title = getResources().getString(R.string.app_share_login_title);
               }
            } else {
                Logger.log(TAG, "initIntentParams mShareInfoValues is null");
            }
        }
    }

    public class CustomWebViewClient extends WebViewStateMachine.BaseWebViewClient {
        final WebViewActivity activity;

        public CustomWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
            Logger.log(TAG, "shouldOverrideUrlLoading:" + pUrl);

            // The branches are checked in order, so a URL containing "agreement.html" takes the
            // first one even if it matches another. Returning true keeps the WebView from loading
            // the URL itself; false lets it load normally.
            if (pUrl.contains("agreement.html")) {
                activity.stateMachine.obtainMessage(1000, pUrl).sendToTarget();
                return true;
            } else if (pUrl.contains("oauth://com.baidu.androidstore.share")) {
                // An oauth callback without a token closes the page without forwarding anything.
                if (!pUrl.contains("oauth_token")) {
                    activity.finish();
                    return true;
                }

                Uri uri = Uri.parse(pUrl);
                // The callback URI is re-sent as a VIEW intent, with the share info attached when
                // present, and the page then closes.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Bundle b = new Bundle();
                if (activity.shareInfo != null) {
                    b.putParcelable("share_info_flag", activity.shareInfo);
                } else {
                    Logger.log(TAG, "shouldOverrideUrlLoading mShareInfoValues is null");
                }

                intent.putExtras(b);
                Logger.log(TAG, "shouldOverrideUrlLoading localUri" + uri);
                ActivityLauncher.startActivity(activity, intent);
                activity.finish();
                return true;
            } else if (pUrl.contains("https://api.twitter.com/oauth/authorize?oauth_token")) {
                // The authorize page is loaded through the state machine like any other load.
                activity.stateMachine.obtainMessage(1000, pUrl).sendToTarget();
                // the url carries the oauth token, so it is not written to the log
                Log.v(WebViewActivity.TAG, "load twitter authorize page");
                return true;
            }

            return false;
        }
    }
}
