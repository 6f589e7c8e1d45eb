/*
 * Hosts the points-shop web page in a WebView and routes every login need through a
 * ScoreWebViewController helper. The helper builds the JavaScript object and is bound to the state
 * machine with a custom client when the page is set up. It also receives activity results and
 * decides which URLs require login. When the client meets such a URL, it opens login and hands the
 * URL to the helper. A restart on a login URL opens login, finishes this screen and reopens the
 * score page through the helper.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.baidu.androidstore.AppBuild;
import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.settings.ScoreShopConfig;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewActivity;

public class ScoreWebViewActivity extends WebViewActivity {
    /**
     * Chosen once, when the class loads: the release or the test shop URL from ScoreShopConfig.
     */
    public static String defaultUrl = (AppBuild.isRelease() ? ScoreShopConfig.scoreShopUrl
            : ScoreShopConfig.scoreShopTestUrl);

    private boolean loginPending = false;
    private ActionCallback loginAction =
            new ActionCallback() {
                @Override
                public void onAction(Context context, NextAction action) {
                    // TaskInviteShare is created on first use and reused for later actions.
                    if (loginFlow == null) {
                        loginFlow = new TaskInviteShare(ScoreWebViewActivity.this);
                    }

                    loginFlow.requestShareInfo();
                }
            };

    private ActionCallback loginFinishedAction =
            new ActionCallback() {
                @Override
                public void onAction(Context context, NextAction action) {
                    final String nextUrl = (String) action.payload;
                    // The URL carried in the action's payload is loaded through the state machine
                    // only when it is non-empty and the state machine exists; otherwise nothing
                    // happens.
                    if (!TextUtils.isEmpty(nextUrl) && stateMachine != null) {
                        Logger.d("ScoreWebViewActivity", "loginFinished load NextOverrideUrl:" + nextUrl);
                        stateMachine.obtainMessage(1000, nextUrl)
                                .sendToTarget();
                    }
                }
            };

    ScoreWebViewController loginUrlHelper = new ScoreWebViewController(this);

    TaskInviteShare loginFlow;

    @Override
    protected void initJsObject() {
        // The JS object is created by the helper and tied to this activity's state machine.
        jsObject = loginUrlHelper.createJsObject(this, stateMachine);
    }

    public static void start(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title", title);
        IntentLauncher.startActivityWithBundle(context, ScoreWebViewActivity.class, bundle);
    }

    public static void startWithBar(Context context, String url, String title, boolean isBarShow) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title", title);
        bundle.putBoolean("is_show_bar", isBarShow);
        IntentLauncher.startActivityWithBundle(context, ScoreWebViewActivity.class, bundle);
    }

    /**
     * from config
     */
    public static void openExchange(Context context) {
        // An empty configured URL falls back to a built-in template chosen by build type. Either
        // way the {lang} placeholder is then replaced by the country code, e.g. "id" gives a path
        // ending in /id/.
        String urlTmpl = defaultUrl;
        if (TextUtils.isEmpty(urlTmpl)) {
            Logger.d("ScoreWebViewActivity", "h5_web_url config is null, use default url");

            if (AppBuild.isRelease()) {
                urlTmpl = "http://h5.appstore.example/public/score/publish/html/{lang}/";
            } else {
                urlTmpl = "http://h5.test.appstore.example/public/score/publish/html/{lang}/";
            }
        }
        urlTmpl = urlTmpl.replace("{lang}", LocaleManager.getCountryCode(context));
        Logger.d("ScoreWebViewActivity", "url:" + urlTmpl);
        start(context, urlTmpl, context.getString(R.string.intergral_exchange_txt));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the helper after the base class has handled it.
        loginUrlHelper.onActivityResult(stateMachine, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setNavigationVisibility(isShowBar ? View.VISIBLE : View.GONE);

        // Both a fresh start and a reused instance through onNewIntent record the start source as
        // the helper's pending request code.
        loginUrlHelper.setPendingRequestCode(startSource);
    }

    @Override
    protected void onDestroy() {
        // Listeners are released before the base teardown runs.
        loginUrlHelper.unregisterListeners(this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loginUrlHelper.setPendingRequestCode(startSource);
    }

    final void openInBrowserIfRequested() {
        UserManager.login(this, StartPage.START_LOGIN_PAGE, -1);
    }

    @Override
    protected void restartActivity() {
        // Login
        if (loginUrlHelper.shouldJumpToLogin(webUrl)) {
            // With start source 1002 and no running main screen, the main screen is started first.
            if (startSource == 1002
                    && !MainActivity.isRunning()) {
                MainActivity.start(this);
            }

            // Opens login and closes this instance, then asks the helper to open the score page
            // again with the same URL, title and bar setting.
            openInBrowserIfRequested();
            finish();

            loginUrlHelper.openScoreWebView(this, webUrl, title, isShowBar);
        } else {
            super.restartActivity();
        }
    }

    @Override
    protected void setupMockPage() {
        super.setupMockPage();

        // Binds the helper to the state machine with this activity's client, so login URLs are
        // caught while pages load.
        loginUrlHelper.bindStateMachine(stateMachine, new ScoreWebViewClient());
    }

    public class ScoreWebViewClient extends WebViewActivity.CustomWebViewClient {

        public ScoreWebViewClient() {
            super(ScoreWebViewActivity.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("ScoreWebViewActivity", "shouldOverrideUrlLoading url=" + url);
            boolean overriding;

            // Returning true stops the WebView from loading a login URL itself; the helper keeps
            // the URL while login opens. All other URLs go to the base client.
            if (loginUrlHelper.shouldJumpToLogin(url)) {
                openInBrowserIfRequested();
                loginUrlHelper.onUrl(url);
                overriding = true;
            } else {
                overriding = super.shouldOverrideUrlLoading(view, url);
            }

            return overriding;
        }
    }
}
