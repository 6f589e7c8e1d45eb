/*
 * Handles the result of a password update. It logs the code, passes a failing code to
 * AccountManager.handleBdussError, and then passes every code to AccountManager.notifyListeners
 * for the same manager.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class PasswordUpdateCallback implements ResultCallback<PassportInfo> {
    /**
     * Passed to the two static AccountManager helpers. The passport info that comes with the
     * result is not read.
     */
    final AccountManager accountManager;

    PasswordUpdateCallback(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onResult(ErrorCode errorCode, PassportInfo passportInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("updatePassFinished:").append
                (errorCode).toString());
        // Errors go through handleBdussError. Listeners are notified for both outcomes.
        if (!errorCode.isSuccess()) {
            AccountManager.handleBdussError(accountManager, errorCode);
        }
        AccountManager.notifyListeners(accountManager, errorCode);
    }
}
