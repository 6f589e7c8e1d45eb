/*
 * Takes the Facebook login SDK's outcome and routes it into AccountManager. A cancel ends the
 * flow. A result goes to the static handleFacebookLoginResult, together with the FacebookLogin
 * instance this listener was created with.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.LoginListener;
import com.baidu.androidstore.passport.model.ErrorCode;

class FacebookLoginResultListener implements LoginListener {
    final AccountManager accountManager;
    final FacebookLogin facebook;

    FacebookLoginResultListener(AccountManager accountManager, FacebookLogin facebookLogin) {
        this.accountManager = accountManager;
        facebook = facebookLogin;
    }

    @Override
    public void onCancel() {
        // A cancel maps to USER_CANCEL_BIND with no account.
        accountManager.onFacebookLoginResult(ErrorCode.USER_CANCEL_BIND, null);
    }

    @Override
    public void onResult(boolean result, String msg) {
        // result and msg are passed on unchanged.
        AccountManager.handleFacebookLoginResult(accountManager, facebook, result, msg);
    }
}
