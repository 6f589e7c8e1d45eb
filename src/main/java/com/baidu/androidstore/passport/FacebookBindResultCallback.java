package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.FacebookUserProfile;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.FacebookBindInfo;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class FacebookBindResultCallback implements ResultCallback<FacebookBindInfo> {
    final AccountManager accountManager;
    final FacebookUserProfile profile;

    FacebookBindResultCallback(AccountManager accountmanager, FacebookUserProfile facebookuserprofile) {
        accountManager = accountmanager;
        profile = facebookuserprofile;
    }

    @Override
    public void onResult(ErrorCode errorcode, FacebookBindInfo facebookbindinfo) {
        // Only exactly SUCCESS counts. Any other code collapses to BIND_THIRD_ACCOUNT_FAILED with
        // no account.
        if (errorcode == ErrorCode.SUCCESS) {
            Logger.debug("AccountManager", (new StringBuilder()).append("bindSuccess uid:").append
                    (facebookbindinfo.uid).toString());
            // The account is built locally from the bind result and the Facebook profile.
            AccountInfo accountinfo = new AccountInfo();
            accountinfo.status = PassportInfo.STATUS_FAILURE;
            accountinfo.errorCode = ErrorCode.SUCCESS;
            accountinfo.setBduss(facebookbindinfo.bduss);
            accountinfo.setUid(facebookbindinfo.uid);
            accountinfo.setBindId(profile.getId());
            accountinfo.setEmail(profile.getEmail());
            accountinfo.setLoginType("facebook");
            accountinfo.setPortrait(FacebookLogin.getPictureUrl(profile.getId()));
            // Must stay after the setters above, so the stored JSON includes every field.
            accountinfo.rawJson = accountinfo.toJsonString();
            accountManager.onFacebookLoginResult(ErrorCode.SUCCESS, accountinfo);
        } else {
            accountManager.onFacebookLoginResult(ErrorCode.BIND_THIRD_ACCOUNT_FAILED, null);
        }
    }
}
