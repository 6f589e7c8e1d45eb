/*
 * Web tab for the score page that works through a login helper. The helper is created with the
 * view, bound to the state machine each time the tab shows, given activity results, and has its
 * listeners removed on destroy. A page that needs login opens the login screen instead of loading
 * normally.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.passport.ui.UserLoginActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.user.ui.ScoreWebViewController;

public class ScoreWebViewFragment extends WebViewFragment {
    ScoreWebViewController loginHelper;
    public boolean loginRequired = false;

    /**
     * Relies on the loginHelper created in onCreateView. When the tab URL needs login, the login
     * screen starts, the URL goes to the helper's openScoreWebView, and the normal load is
     * skipped.
     */
    @Override
    public void loadData() {
        if (loginHelper.shouldJumpToLogin(tabUrl)) {
            UserLoginActivity
                    .start(getActivity(), StartPage.START_LOGIN_PAGE);
            loginHelper.openScoreWebView(getActivity(), tabUrl, "", false);
        } else {
            super.loadData();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // A new client is bound on every show.
        loginHelper.bindStateMachine(stateMachine, new ScoreWebViewClient(this));
        if (loginRequired) {
            loginHelper.setUrlOnUserChanged(tabUrl);
        }
    }

    /**
     * Replaces the base visibility check completely and only attaches the helper's JavaScript
     * object.
     */
    @Override
    protected void checkVisibility() {
        loginHelper.createJsObject(getActivity(), stateMachine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginHelper = new ScoreWebViewController(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginHelper.onActivityResult(stateMachine, requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseNavigationActivity) {
            // After a login the tab loads its own page again.
            loginHelper.onUrl(tabUrl);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed after the base teardown.
        super.onDestroy();
        loginHelper.unregisterListeners(getActivity());
    }

}
