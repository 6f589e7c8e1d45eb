/*
 * Handles the first phone password recovery step, which asks for a code for a phone number. On
 * success it stores the returned PhoneAuthInfo and that number on the AccountManager, then hands
 * the code to the optional ErrorCallback.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.utils.Logger;

class PhoneResetCodeCallback implements ResultCallback<PhoneAuthInfo> {
    final AccountManager accountManager;
    /**
     * May be null, in which case the log and, on success, the stored state are the only traces of
     * the result.
     */
    final ErrorCallback callback;
    /**
     * The number the code was asked for; it becomes pendingAccount only when this step succeeds.
     */
    final String phone;

    PhoneResetCodeCallback(AccountManager accountManager, String phoneNumber, ErrorCallback errorCallback) {
        this.accountManager = accountManager;
        phone = phoneNumber;
        callback = errorCallback;
    }

    @Override
    public void onResult(ErrorCode errorCode, PhoneAuthInfo phoneAuthInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("phoneFindPwdStep1 finished:").append
                (errorCode).append(" auth:").append(phoneAuthInfo).toString());
        // The verification and the phone are kept only on success, for the next recovery step.
        if (errorCode.isSuccess()) {
            accountManager.pendingVerification = phoneAuthInfo;
            accountManager.pendingAccount = phone;
        }
        // The callback gets every code, success included.
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
