/*
 * Handles the result of the second phone password recovery step by logging the error code and
 * handing it to the ErrorCallback given at construction. The returned passport info is not read.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class PhonePasswordResetCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;
    /**
     * May be null; the result is then only logged.
     */
    final ErrorCallback callback;

    PhonePasswordResetCallback(AccountManager accountManager, ErrorCallback errorCallback) {
        this.accountManager = accountManager;
        callback = errorCallback;
    }

    @Override
    public void onResult(ErrorCode errorCode, PassportInfo passportInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("phoneFindPwdStep2 finished:").append
                (errorCode).toString());
        // onFailure receives every outcome, success included, so the callee must check the code.
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
