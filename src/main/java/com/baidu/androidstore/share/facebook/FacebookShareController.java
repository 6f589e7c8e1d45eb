/*
 * Shares content to Facebook either through the installed Facebook app or through the SDK session.
 * share() restores a FacebookLogin session. If the Facebook share option is enabled and a matching
 * app is found, it hands a text send intent to that app; otherwise it takes the SDK path. The SDK
 * path calls prepareShare at once when the session is valid, or starts FacebookLoginActivity with
 * this controller as the login listener. postShare builds the message and calls
 * FacebookLogin.share, and the outcome arrives in onShared and goes to ShareReporter.
 */
package com.baidu.androidstore.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.LoginListener;
import com.baidu.androidstore.passport.facebook.ShareListener;
import com.baidu.androidstore.share.ShareHandler;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.ShareReporter;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * facebook分享操作类
 */
public class FacebookShareController extends ShareHandler implements LoginListener, ShareListener {
    private static final String TAG = FacebookShareController.class.getSimpleName();

    private FacebookLogin loginManager = null;

    private String message;
    private Activity activity;
    private ShareInfoValues shareInfo = null;
    /**
     * Set only by findFacebookApp when it finds a match; it stays null otherwise.
     */
    private Intent facebookIntent;

    /**
     * False until share() has created loginManager.
     */
    private boolean isSessionValid() {
        return loginManager != null && loginManager.getFacebook().isSessionValid();
    }

    /**
     * Asks the package manager for activities that accept plain-text ACTION_SEND. The first one
     * whose package starts with the Facebook prefix wins, and the intent is pinned to that
     * package.
     */
    private boolean findFacebookApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName == null) {
                continue;
            }
            // A prefix test, so any package name that begins with this string also matches.
            if (packageName.startsWith("com.facebook.katana")) {
                intent.setPackage(packageName);
                facebookIntent = intent;
                return true;
            }
        }
        return false;
    }

    private void shareByApp() {
        Logger.log(TAG, "share by facebook Apps");
        if (facebookIntent != null) {
            // Records an action counter before launching the app.
            ActionDataManager.putInt(activity, 82331129);
            facebookIntent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getShareTitle());
            facebookIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getFacebookShareInfo().getText());
            // Needed because the intent may start outside the activity's own task.
            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(facebookIntent);
        } else {
            DeviceUtils.logMessage("mFacebookIntent is null but find face book client");
        }
    }

    /*
     * 通过sdk分享
     */
    private void shareBySdk() {

        Logger.log(TAG, "shareBySDK");
        ActionDataManager.putInt(activity, 82331130);
        if (isSessionValid()) {
            prepareShare(activity, shareInfo);
        } else {
            // Forces reauthorization with single sign-on and passes the manager restored in
            // share(), so the login runs on the same session object. This controller gets onResult
            // or onCancel back.
            FacebookLoginActivity.start(activity, true, true, loginManager, this);
        }
    }

    /**
     * Shared by login success, failure and cancel. Failure is reported with type 1, which matches
     * getShareType, and a toast is shown.
     */
    private void handleAuthResult(boolean result, String message) {
        if (result) {
            this.prepareShare(activity, this.shareInfo);
        } else {
            ShareReporter.getInstance().onShareResult(false, 1, "AuthListener onAuthFail: " + message);
            showToast(activity, R.string.share_unsuccess_toast);
        }
    }

    @Override
    public int getShareType() {
        return 1;
    }

    @Override
    public void share(Activity act, ShareInfoValues shareInfo, Object... objects) {
        Logger.log(TAG, "facebook share");
        this.shareInfo = shareInfo;
        this.activity = act;
        // A fresh manager is made on every share, and its session is restored before
        // isSessionValid is checked in shareBySdk.
        loginManager = new FacebookLogin();
        loginManager.restoreSession(act);
        // The option flag is checked first, so the package query runs only when the app path is
        // allowed.
        if (this.shareInfo.getFacebookShareInfo().isEnabled() && findFacebookApp()) {
            shareByApp();
        } else {
            shareBySdk();
        }
    }

    @Override
    public void postShare(Activity act, String url, String text) {
        // Reached if postShare runs before share(); it only logs.
        if (this.shareInfo == null) {
            DeviceUtils.logMessage("share info is null");

        } else {
            // Share type 0 or an empty url posts the text alone. With any other type, text "Hi"
            // and url "u" give "Hi u".
            if (this.shareInfo.getFacebookShareInfo().getShareType() == 0 || TextUtils.isEmpty(url)) {
                message = text;
            } else {
                message = text + " " + url;
            }
            Logger.log(TAG, "post share");
            // This controller is passed for both listener arguments.
            loginManager.share(act, message, this.shareInfo.getFacebookShareInfo(), this, this);
        }
    }

    @Override
    public void onResult(boolean result, String message) {
        // Login outcomes from FacebookLoginActivity arrive here.
        handleAuthResult(result, message);
    }

    @Override
    public void onCancel() {
        handleAuthResult(false, "login canceled");
    }

    @Override
    public void release() {
        Logger.log(TAG, "release");
        // Drops only the activity; shareInfo and loginManager are kept.
        activity = null;
    }

    @Override
    public void onShared(boolean sharesuc, String message) {
        Logger.log(TAG, "onFacebookShare : " + sharesuc + ",message:" + message);
        ShareReporter.getInstance().onShareResult(sharesuc, getShareType(), message);
    }

}
