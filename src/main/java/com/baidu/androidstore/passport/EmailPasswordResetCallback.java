package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;

class EmailPasswordResetCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;
    final ErrorCallback callback;

    EmailPasswordResetCallback(AccountManager accountmanager, ErrorCallback errorcallback) {
        accountManager = accountmanager;
        callback = errorcallback;
    }

    @Override
    public void onResult(ErrorCode errorcode, PassportInfo passportinfo) {
        // onFailure receives every outcome, success included.
        if (callback != null) {
            callback.onFailure(errorcode);
        }
    }
}
