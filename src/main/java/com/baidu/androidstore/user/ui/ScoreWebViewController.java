/*
 * Ties a score web page to login state. It binds a WebViewStateMachine, supplies the JS object,
 * and defers work until login by registering NextAction entries under
 * LoginListenerRegistry.accountLoginKey. The deferred actions request invite share info, load a
 * URL through the state machine, or open the score web view activity. When a reload URL is set, it
 * listens for account and user changes and sends that URL to the state machine.
 * unregisterListeners removes the registrations and listeners and cancels the dialog.
 */
package com.baidu.androidstore.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.baidu.androidstore.passport.AccountListener;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.passport.ui.UserLoginActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UrlModifier;
import com.baidu.androidstore.webview.SafeBaseJsObject;
import com.baidu.androidstore.webview.WebViewStateMachine;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ScoreWebViewController implements VoidCallback, UrlCallback {

    /**
     * Context for the invite dialog and for registry lookups in inviteInstall and onUrl.
     */
    Activity activity;
    /**
     * Stays null until bindStateMachine runs. loadUrlAction checks for null;
     * reloadUrlOnUserChanged needs it already set.
     */
    WebViewStateMachine stateMachine;

    /**
     * Holds the most recent invite registration so unregisterListeners can remove it; each
     * inviteInstall call replaces it.
     */
    private NextAction inviteNextAction;
    /**
     * Holds the most recent load-url registration from onUrl, for removal in unregisterListeners.
     */
    private NextAction loadUrlNextAction;
    private SafeScoreJsObject jsObject;

    /**
     * URL resent to the state machine on account or user changes. While it is non-empty,
     * loginListener and userListener are registered.
     */
    private String urlOnUserChanged;
    /**
     * -1 means no request code has been set. With 1002, onTriggered starts MainActivity before the
     * login page unless MainActivity.isRunning() returns true.
     */
    private int pendingRequestCode = -1;

    /**
     * Created lazily and shared by openLoginAction and onTriggered's logged-in branch;
     * unregisterListeners cancels it.
     */
    TaskInviteShare loginDialog;

    /**
     * Runs when the invite registration fires after login, doing the same as onTriggered does for
     * a user who is already logged in.
     */
    private ActionCallback openLoginAction = new ActionCallback() {

        @Override
        public void onAction(Context context, NextAction next) {
            if (loginDialog == null) {
                loginDialog = new TaskInviteShare(activity);
            }
            loginDialog.requestShareInfo();
        }

    };

    private ActionCallback loadUrlAction = new ActionCallback() {

        @Override
            public void onAction(Context context, NextAction next) {
            // Payload is the url stored by onUrl. An empty url or an unbound state machine means
            // nothing is loaded.
            String nextOverrideUrl = (String) next.payload;
            if (!TextUtils.isEmpty(nextOverrideUrl) && stateMachine != null) {
                Logger.log("ScoreWebViewController", "loginFinished load NextOverrideUrl:" + nextOverrideUrl);
                // Message 1000 carries the url string as its object.
                stateMachine.obtainMessage(1000, nextOverrideUrl).sendToTarget();
            }
        }
    };

    /**
     * Only account expiry and account reset react, by reloading the user-change url; every other
     * callback is empty.
     */
    private AccountListener loginListener = new AccountListener() {

        @Override
        public void onError(ErrorCode error) {
        }

        @Override
        public void onMessage(ErrorCode error, String des) {
        }

        @Override
        public void onAccountExpired(boolean isLogin) {
            reloadUrlOnUserChanged();
        }

        @Override
        public void onAccountReset() {
            reloadUrlOnUserChanged();

        }

        @Override
        public void onLoginSuccess(ErrorCode error, AccountInfo info) {
        }

        @Override
        public void onLoginSuccessWithType(ErrorCode error, AccountInfo info,
                                           LoginType loginType) {
        }

        @Override
        public void onLoginWithType(ErrorCode error, AccountInfo info, LoginType type) {
        }

        @Override
        public void onFacebookLogin(ErrorCode error, AccountInfo info) {
        }

    };

    /**
     * Reloads only when the status becomes LOGGED_ON; other status changes and every other
     * callback are ignored.
     */
    private UserTaskListener userListener = new UserTaskListener() {

        @Override
        public void onInfoChanged(UserLoginStatus status) {
            if (status == UserLoginStatus.LOGGED_ON) {
                reloadUrlOnUserChanged();
            }
        }

        @Override
        public void canShow(FetchResult result) {
        }

        @Override
        public void onPointInfoFetched(FetchResult result) {
        }

        @Override
        public void onTaskCompleted(FetchResult result) {
        }

        @Override
        public void remove(FetchResult result) {
        }

        @Override
        public void onTaskRewarded(FetchResult result) {
        }

        @Override
        public void onTaskSkipped(FetchResult result) {
        }
    };

    public ScoreWebViewController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registering under accountLoginKey defers the share-info request until the login condition
     * fires.
     */
    private void inviteInstall() {
        inviteNextAction = new NextAction(LoginListenerRegistry.accountLoginKey, openLoginAction);
        inviteNextAction.label = "invite install MM";
        LoginListenerRegistry.getInstance(activity).register(inviteNextAction);
    }

    /**
     * Does nothing unless setUrlOnUserChanged stored a non-empty url. Needs bindStateMachine to
     * have run first.
     */
    final void reloadUrlOnUserChanged() {
        if (!TextUtils.isEmpty(urlOnUserChanged)) {
            //If a url was set by setUrlOnUserChanged(String url),
            // then when the user status changed, reload the url.
            Logger.log("ScoreWebViewController", "reloadUrlOnUserChanged, mUrlOnUserChanged=" + urlOnUserChanged);
            // Message 1006 carries the stored url as its object.
            stateMachine.obtainMessage(1006,
                    urlOnUserChanged).sendToTarget();
        }
    }

    /**
     * Plain substring test anywhere in the url, including the path. A null or empty url gives
     * false.
     */
    private boolean shouldForceCheckLogin(String currentUrl) {
        Logger.log("ScoreWebViewController", "shouldForceCheckLogin - currentUrl=" + currentUrl);
        boolean should = false;
        if (!TextUtils.isEmpty(currentUrl)) {
            should = (currentUrl.indexOf("force_check_login") != -1);
        }
        return should;
    }

    /**
     * Passes this controller as both the VoidCallback and the UrlCallback of the JS object, and
     * gives the state machine the same object and activity.
     */
    public SafeBaseJsObject createJsObject(Activity activity, WebViewStateMachine stateMachine) {
        jsObject = new SafeScoreJsObject(activity, this, this);
        stateMachine.setJsObject(jsObject);
        stateMachine.setActivity(activity);
        return jsObject;
    }

    @Override
    public void onTriggered() {
        if (!UserManager.getInstance().isLoggedIn()) {
            // Request code 1002 starts MainActivity before the login page when it is not already
            // running; see the field note.
            if (pendingRequestCode == 1002 && !MainActivity.isRunning()) {
                MainActivity.start(activity);
            }
            UserLoginActivity.start(activity, StartPage.START_LOGIN_PAGE);
            // Registered after launching login, so the invite request runs only once the login
            // condition fires.
            inviteInstall();
        } else {
            // Already logged in, so the share info is requested right away.
            if (loginDialog == null) {
                loginDialog = new TaskInviteShare(activity);
            }
            loginDialog.requestShareInfo();
        }

    }

    public void setPendingRequestCode(int reuqest) {
        this.pendingRequestCode = reuqest;
    }

    /**
     * dest is used only to find the registry. Both listeners are removed whether or not
     * setUrlOnUserChanged added them.
     */
    public void unregisterListeners(Activity dest) {
        if (inviteNextAction != null) {
            LoginListenerRegistry.getInstance(dest).unregister(inviteNextAction);
        }
        if (loadUrlNextAction != null) {
            LoginListenerRegistry.getInstance(dest).unregister(loadUrlNextAction);
        }
        if (loginDialog != null) {
            loginDialog.cancel();
        }
        AccountManager.getInstance().removeListener(loginListener);
        UserManager.getInstance().removeListener(userListener);
    }

    public void openScoreWebView(Activity dest, String url, String title, boolean shouldShowPoints) {
        // The payload order must match what ScoreWebViewAction reads: url, title, then the Boolean
        // flag.
        NextAction next = new NextAction(LoginListenerRegistry.accountLoginKey,
                new ScoreWebViewAction());
        next.payload = new Object[]{
                url, title, shouldShowPoints
        };
        next.label = "open score webview activity";
        // Nothing opens now; the activity starts when the login condition fires.
        LoginListenerRegistry.getInstance(dest).register(next);
    }

    public void onActivityResult(WebViewStateMachine stateMachine, int requestCode, int resultCode,
                                 Intent data) {
        // Forwards to the passed state machine, not to the one stored by bindStateMachine.
        stateMachine.onActivityResult(requestCode, resultCode, data);
    }

    public void bindStateMachine(WebViewStateMachine stateMachine, WebViewStateMachine.BaseWebViewClient client) {
        //Never use the cache, always load from the network.
        stateMachine.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A null client keeps the state machine's current WebViewClient.
        if (client != null) {
            stateMachine.setWebViewClient(client);
        }
        this.stateMachine = stateMachine;
    }

    /**
     * Reached through the JS object's UrlCallback. Defers loading the url until the login
     * condition fires, and replaces any earlier load-url registration reference.
     */
    @Override
    public void onUrl(String url) {
        loadUrlNextAction = new NextAction(LoginListenerRegistry.accountLoginKey, loadUrlAction);
        loadUrlNextAction.label = "load next url";
        loadUrlNextAction.payload = url;
        LoginListenerRegistry.getInstance(activity).register(loadUrlNextAction);
    }

    /**
     * A non-empty url adds both listeners; null or empty removes them, so reloads stop.
     */
    public void setUrlOnUserChanged(String urlOnUserChanged) {
        this.urlOnUserChanged = urlOnUserChanged;
        if (!TextUtils.isEmpty(this.urlOnUserChanged)) {
            AccountManager.getInstance().addListener(loginListener);
            UserManager.getInstance().addListener(userListener);
        } else {
            AccountManager.getInstance().removeListener(loginListener);
            UserManager.getInstance().removeListener(userListener);
        }

    }


    /**
     * Returns true only when the url carries force_check_login with a value whose check fails: 1
     * if the user is not logged in, 2 if checkLoginState is false, 3 if the user is not a visitor.
     * For example, "...?force_check_login=1" while logged out gives true. A passing check or any
     * other value gives false.
     */
    public boolean shouldJumpToLogin(String currentUrl) {
        Logger.log("ScoreWebViewController", "shouldJumpToLogin - currentUrl=" + currentUrl);
        boolean jumpTo = false;
        boolean needCheck = shouldForceCheckLogin(currentUrl);
        if (needCheck) {
            // The cheap substring test passed, so parse the query to read the actual value.
            try {
                URL url = new URL(currentUrl);
                UrlModifier modifier = new UrlModifier(url);
                Map<String, String> params = modifier.getParams(false);
                if (params != null) {
                    String value = params.get("force_check_login");
                    if (value != null) {
                        int check = Integer.parseInt(value);
                        // Values other than 1, 2 or 3 fall through and give false.
                        switch (check) {
                            case 1:
                                Logger.log("ScoreWebViewController", "shouldJumpToLogin - check is user");
                                if (!UserManager.getInstance().isLoggedIn()) {
                                    Logger.log("ScoreWebViewController", "shouldJumpToLogin - not user");
                                    return true;
                                }
                                break;
                            case 2:
                                Logger.log("ScoreWebViewController", "shouldJumpToLogin - check is account");
                                if (!UserManager.getInstance().checkLoginState()) {
                                    Logger.log("ScoreWebViewController", "shouldJumpToLogin - not account");
                                    return true;
                                }
                                break;
                            case 3:
                                Logger.log("ScoreWebViewController", "shouldJumpToLogin - check is visitor");
                                if (!UserManager.getInstance().isVisitor()) {
                                    Logger.log("ScoreWebViewController", "shouldJumpToLogin - not visitor");
                                    return true;
                                }
                                break;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        jumpTo = false;
        return jumpTo;
    }

}
