/*
 * Passes the password-reset result code straight to the caller's ErrorCallback. Nothing is logged,
 * and the account manager is not changed.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;

class EmailPasswordResetCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;
    /**
     * May be null, in which case the result goes nowhere.
     */
    final ErrorCallback callback;

    EmailPasswordResetCallback(AccountManager accountManager, ErrorCallback errorCallback) {
        this.accountManager = accountManager;
        callback = errorCallback;
    }

    @Override
    public void onResult(ErrorCode errorCode, PassportInfo passportInfo) {
        // onFailure receives every outcome, success included.
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
