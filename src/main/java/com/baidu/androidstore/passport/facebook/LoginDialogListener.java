/*
 * Receives the outcome of the authorize call that FacebookLogin.loginWithOptions starts, from
 * either a dialog or a forwarded single sign-on. It passes the outcome to an optional
 * LoginListener and, if asked, saves the session using the stored activity as context.
 */
package com.baidu.androidstore.passport.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.androidstore.share.SessionStore;
import com.baidu.androidstore.utils.Logger;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class LoginDialogListener implements Facebook.DialogListener {

    final FacebookLogin owner;
    final LoginListener listener;
    final boolean save;
    final Activity activity;

    LoginDialogListener(FacebookLogin owner, LoginListener listener, boolean save, Activity activity) {
        this.owner = owner;
        this.listener = listener;
        this.save = save;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Logger.debug(FacebookLogin.TAG, "onCancel");
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        Logger.debug(FacebookLogin.TAG, "onComplete:" + values);
        if (null != listener) {
            listener.onResult(true, "");
        }
        if (save) {
            // 保存Session
            SessionStore.save(activity, owner.facebook);
        }
    }

    @Override
    public void onError(DialogError e) {
        Logger.debug(FacebookLogin.TAG, "onError:" + e.getMessage());
        if (null != listener) {
            listener.onResult(false, e.getMessage());
        }
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Logger.debug(FacebookLogin.TAG, "onFacebookError:" + e.getMessage());
        if (null != listener) {
            // A Facebook error whose message is "user_denied" (in any letter case) is reported as
            // a cancel rather than a failure; every other Facebook error goes to onResult with
            // false and its message.
            if ("user_denied".equalsIgnoreCase(e.getMessage())) {
                listener.onCancel();
            } else {
                listener.onResult(false, e.getMessage());
            }
        }
    }

}
