/*
 * Handles the profile step of the Facebook login. It holds the same AccountManager and
 * FacebookLogin that earlier steps used, and passes both to the next step along with the fetched
 * profile.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.FacebookUserProfile;
import com.baidu.androidstore.passport.facebook.ProfileListener;
import com.baidu.androidstore.passport.model.ErrorCode;

class FacebookProfileListener implements ProfileListener {
    final AccountManager accountManager;
    final FacebookLogin facebook;

    FacebookProfileListener(AccountManager accountManager, FacebookLogin facebookLogin) {
        this.accountManager = accountManager;
        facebook = facebookLogin;
    }

    @Override
    public void onProfile(boolean result, FacebookUserProfile userProfile) {
        // Without a profile the flow ends as ACCESS_TOKEN_ERROR. With a profile it goes on to the
        // token login.
        if (result) {
            // The profile is passed to loginByFacebookToken as given. This listener does not check
            // whether it is null.
            AccountManager.loginByFacebookToken(accountManager, facebook, userProfile);
        } else {
            accountManager.onFacebookLoginResult(ErrorCode.ACCESS_TOKEN_ERROR, null);
        }
    }
}
