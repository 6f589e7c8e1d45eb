/*
 * Web client for the score page that sends login links to the login screen instead of loading
 * them.
 */
package com.baidu.androidstore.ui.fragment;

import android.webkit.WebView;

import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.passport.ui.UserLoginActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewStateMachine;

public class ScoreWebViewClient extends WebViewStateMachine.BaseWebViewClient {
    final ScoreWebViewFragment fragment;

    public ScoreWebViewClient(ScoreWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("ScoreWebViewFragment", "shouldOverrideUrlLoading url=" + url);
        boolean result = false;
        // Uses the fragment's helper, so that helper must exist before any page loads. A matching
        // URL opens the login screen, is recorded through onUrl, and returns true so the WebView
        // does not load it. Any other URL follows the base client.
        if (fragment.loginHelper.shouldJumpToLogin(url)) {
            UserLoginActivity
                    .start(fragment.getActivity(), StartPage.START_LOGIN_PAGE);
            fragment.loginHelper.onUrl(url);
            result = true;
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
