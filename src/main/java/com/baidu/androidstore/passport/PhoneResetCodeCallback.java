package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.utils.Logger;

class PhoneResetCodeCallback implements ResultCallback<PhoneAuthInfo> {
    final AccountManager accountManager;
    final ErrorCallback callback;
    final String phone;

    PhoneResetCodeCallback(AccountManager accountmanager, String phoneNumber, ErrorCallback errorcallback) {
        accountManager = accountmanager;
        phone = phoneNumber;
        callback = errorcallback;
    }

    @Override
    public void onResult(ErrorCode errorcode, PhoneAuthInfo phoneauthinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("phoneFindPwdStep1 finished:").append
                (errorcode).append(" auth:").append(phoneauthinfo).toString());
        // The verification and the phone are kept only on success, for the next recovery step.
        if (errorcode.isSuccess()) {
            accountManager.pendingVerification = phoneauthinfo;
            accountManager.pendingAccount = phone;
        }
        // The callback gets every code, success included.
        if (callback != null) {
            callback.onFailure(errorcode);
        }
    }
}
