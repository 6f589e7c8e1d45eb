package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class PhonePasswordResetCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;
    final ErrorCallback callback;

    PhonePasswordResetCallback(AccountManager accountmanager, ErrorCallback errorcallback) {
        accountManager = accountmanager;
        callback = errorcallback;
    }

    @Override
    public void onResult(ErrorCode errorcode, PassportInfo passportinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("phoneFindPwdStep2 finished:").append
                (errorcode).toString());
        // onFailure receives every outcome, success included, so the callee must check the code.
        if (callback != null) {
            callback.onFailure(errorcode);
        }
    }
}
