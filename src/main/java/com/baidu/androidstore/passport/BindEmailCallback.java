/*
 * Ends an email-bind request. It logs the result code and passes only that code to the caller's
 * ErrorCallback. The returned PassportInfo and the account manager are not used.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class BindEmailCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;
    /**
     * May be null, in which case the result is only logged.
     */
    final ErrorCallback callback;

    BindEmailCallback(AccountManager accountManager, ErrorCallback errorCallback) {
        this.accountManager = accountManager;
        callback = errorCallback;
    }

    @Override
    public void onResult(ErrorCode errorCode, PassportInfo passportInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("bindEmailFinished:").append
                (errorCode).toString());
        // onFailure receives every outcome, success included, so the callee must check the code.
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
