/*
 * Shows an about screen with the app version, links to the official site, user agreement and
 * privacy policy, and an embedded WebView. onCreate inflates the layout into the navigation base,
 * sets the title and then calls initViews. initViews looks up the views, fills in their text,
 * loads the WebView's start page and registers this activity as the click listener. onClick
 * dispatches by view id: it either finishes the activity or opens one of the link pages in
 * WebViewActivity, passing a page title taken from resources.
 */
package com.baidu.androidstore.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.webview.WebViewActivity;

public class AboutActivity extends BaseNavigationActivity implements View.OnClickListener {
    private TextView officialUrlView;
    private TextView privacyPolicyView;
    private TextView userAgreementView;
    private TextView versionView;
    private View titleView;
    private View backButton;
    private String webUrl;

    WebView webView;

    /**
     * Must run after addContentView, because every view is found by id in the inflated layout. The
     * activity itself listens to five views, and onClick tells them apart by id.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleView = this.findViewById(R.id.about_title);
        backButton = this.findViewById(R.id.back_button);
        versionView = (TextView) this.findViewById(R.id.about_version);
        // Kept in a field because openOfficialSite later builds its address from this same value
        // that is shown as the link text.
        webUrl = this.getString(R.string.mobomarket_web_url);
        officialUrlView = (TextView) this.findViewById(R.id.about_official_url);
        officialUrlView.setText(webUrl);
        userAgreementView = (TextView) this.findViewById(R.id.about_user_agreement);
        privacyPolicyView = (TextView) this.findViewById(R.id.about_privacy_policy);
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        officialUrlView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        // The label is the resource prefix followed by the version name, for example a prefix of
        // "Version " and a version name of "3.1" give "Version 3.1".
        StringBuilder sb = new StringBuilder(getString(R.string.about_page_version));
        sb.append(DeviceUtils.getVersionName(this));
        versionView.setText(sb.toString());
        webView = (WebView) this.findViewById(R.id.webview);
        // Any exception from enabling JavaScript is swallowed, so the page still loads, possibly
        // without scripts.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {}
        UiUtils2.removeUnsafeJavascriptInterfaces(webView);
        webView.loadUrl("http://speedtest.example/mobile/speedtest/index.php");

        // The progress callback is empty, so loading progress is not shown anywhere.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress)
            {
            }
        });

        // every navigation inside the page reloads the start page
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                webView.loadUrl("http://speedtest.example/mobile/speedtest/index.php");
                // Returning true tells the WebView the app handled the URL, so the clicked address
                // itself is never loaded.
                return true;
            }

        });
    }

    /**
     * Left empty, so this screen does nothing when the base class asks it to restart.
     */
    @Override
    protected void restartActivity() {
    }

    public void openOfficialSite() {
        String title = getResources().getString(R.string.app_name);
        // Appends a fixed path and query to the site address from resources and opens it under the
        // app name as title.
        WebViewActivity.startWithUrl(this, webUrl + "/android-store/?fr=client", title,
                -1);
    }

    /**
     * Opens the user agreement page. The local webUrl shadows the field, so the official site
     * address is not used here.
     */
    public void setupMockPage() {
        String title = getResources().getString(R.string.str_useragreement);
        String webUrl = AppConfig.androidAppUrl + "/StaticPage/agreement";
        WebViewActivity.startWithUrl(this, webUrl, title,
                -1);

    }

    public void openPrivacyPolicy() {
        String title = getResources().getString(R.string.str_privacypolicy);
        // Builds the policy address from the same AppConfig base as the agreement page, differing
        // only in the last path segment.
        String webUrl = AppConfig.androidAppUrl + "/StaticPage/policy";
        WebViewActivity.startWithUrl(this, webUrl, title,
                -1);

    }

    @Override
    public void onClick(View v) {
        // The title and the back button both close the screen; clicks from any other id fall
        // through and are ignored.
        switch (v.getId()) {
            case R.id.about_title:
            case R.id.back_button:
                finish();
                break;
            case R.id.about_official_url:
                openOfficialSite();
                break;
            case R.id.about_user_agreement:
                setupMockPage();
                break;
            case R.id.about_privacy_policy:
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and handed to addContentView, which places it
        // inside the navigation base.
        final View view = layoutInflater.inflate(R.layout.activity_about, null);
        addContentView(view);
        setNavigationMode(3);
        setNavigationVisibility(View.VISIBLE);
        setNavigationTitle(R.string.str_about);
        // Called last, so the navigation setup above is already in place when views are looked up
        // and the WebView starts loading.
        initViews();
    }

}
