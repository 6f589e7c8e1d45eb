/*
 * Completes a Facebook account bind. On SUCCESS it builds an AccountInfo from the returned bduss
 * and uid plus the profile's id, email and picture URL, and passes it to onFacebookLoginResult.
 * Any other code is reported as BIND_THIRD_ACCOUNT_FAILED with no account.
 */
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

    FacebookBindResultCallback(AccountManager accountManager, FacebookUserProfile userProfile) {
        this.accountManager = accountManager;
        profile = userProfile;
    }

    @Override
    public void onResult(ErrorCode errorCode, FacebookBindInfo bindInfo) {
        // Compared by identity with SUCCESS, so only that exact constant counts as success here.
        if (errorCode == ErrorCode.SUCCESS) {
            Logger.debug("AccountManager", (new StringBuilder()).append("bindSuccess uid:").append
                    (bindInfo.uid).toString());
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.status = PassportInfo.STATUS_FAILURE;
            accountInfo.errorCode = ErrorCode.SUCCESS;
            accountInfo.setBduss(bindInfo.bduss);
            accountInfo.setUid(bindInfo.uid);
            accountInfo.setBindId(profile.getId());
            accountInfo.setEmail(profile.getEmail());
            accountInfo.setLoginType("facebook");
            accountInfo.setPortrait(FacebookLogin.getPictureUrl(profile.getId()));
            // Serialized last so the stored JSON includes every field set above.
            accountInfo.rawJson = accountInfo.toJsonString();
            accountManager.onFacebookLoginResult(ErrorCode.SUCCESS, accountInfo);
        } else {
            // The original error code is not forwarded.
            accountManager.onFacebookLoginResult(ErrorCode.BIND_THIRD_ACCOUNT_FAILED, null);
        }
    }
}
