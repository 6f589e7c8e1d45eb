/*
 * Bridges the WebView's JavaScript login callback to PassportManager and to the hosting activity.
 * install registers a FacebookLoginCallback under the name "login" and stores the delegate. The
 * callback path parses the result into a PassportAccount and dispatches it. A page-load failure
 * dispatches LOAD_PAGE_FAILED, and onActivityFinished dispatches USER_CANCELED unless a login
 * callback was already received.
 */
package com.baidu.androidstore.passport.ui;

import android.os.Handler;
import android.webkit.WebView;

import com.baidu.androidstore.passport.PassportManager;
import com.baidu.androidstore.passport.model.PassportAccount;
import com.baidu.androidstore.passport.model.PassportErrorCode;
import com.baidu.androidstore.utils.Logger;

/**
 * 
 * 用于处理jS调用回调接口
 * 
 */
public class PassportWebViewHandler {
    static final String TAG = "PassportWebViewHandler";
    ActivityDelegate mDelegate;
    /**
     * Bound to the looper of the thread that constructs this object; the activity creates it as a
     * field initializer on the main thread, so JavaScript callbacks are posted there.
     */
    Handler mHandler = new Handler();
    /**
     * Set when a login result arrives and never reset, which keeps a later back press or close
     * from also dispatching USER_CANCELED.
     */
    boolean isLoginCallbacked = false;

    public interface ActivityDelegate {
        void callFinish();
    }

    public void install(WebView webView, ActivityDelegate delegate) {
        webView.addJavascriptInterface(new FacebookLoginCallback(this), "login");
        mDelegate = delegate;
    }

    public boolean isLoginCallbacked() {
        return isLoginCallbacked;
    }

    public void onPassportWebViewLoginCallBack(String data) {
        Logger.debug(TAG, "onFacebookLoginCallBack");
        // The flag is set and the activity finished before parsing, so even a malformed result
        // counts as the callback and suppresses the cancel report.
        isLoginCallbacked = true;
        if (mDelegate != null) {
            mDelegate.callFinish();
        }
        PassportAccount passportAccount = new PassportAccount();
        try {
            passportAccount.parse(data);
            passportAccount.rawData = data;

            PassportManager.getInstance().dispatchLoginResult(passportAccount.errorCode, passportAccount);
        } catch (Exception e) {
            Logger.error(TAG, "onFacebookLoginCallback:" + e.getMessage());
            // A failed callback must never be reported as a success
            PassportErrorCode errCode = passportAccount.errorCode;
            // For example, if parse throws after filling in a success code, LOGIN_DATA_ERROR is
            // dispatched in its place, and the partially parsed account is never passed on.
            if (errCode.isSuccess()) {
                errCode = PassportErrorCode.LOGIN_DATA_ERROR;
            }
            PassportManager.getInstance().dispatchLoginResult(errCode, (PassportAccount) null);
        }
    }

    public void onActivityFinished() {
        if (!isLoginCallbacked) {
            PassportManager.getInstance().dispatchLoginResult(PassportErrorCode.USER_CANCELED, (PassportAccount) null);
        }
    }

    public void onLoadPageFailed() {
        Logger.debug(TAG, "onLoadPageFailed");
        PassportManager.getInstance().dispatchLoginResult(PassportErrorCode.LOAD_PAGE_FAILED, (PassportAccount) null);
        if (null != mDelegate) {
            mDelegate.callFinish();
        }
    }
}
