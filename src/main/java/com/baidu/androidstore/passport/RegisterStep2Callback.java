/*
 * Handles the final registration answer, which carries the new AccountInfo. The account is stored
 * on the AccountManager, and the outcome is reported together with the login type chosen by the
 * earlier step.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class RegisterStep2Callback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;
    /**
     * The login type the registration started with, passed back unchanged with the result.
     */
    final LoginType loginType;

    RegisterStep2Callback(AccountManager accountManager, LoginType loginType) {
        this.accountManager = accountManager;
        this.loginType = loginType;
    }

    @Override
    public void onResult(ErrorCode errorCode, AccountInfo info) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onRegStep2Finished:").append
                (errorCode).append(" accountInfo:").append(info).toString());
        // Saving runs before listeners are told, and only on success. Listeners hear failures too.
        if (errorCode.isSuccess()) {
            accountManager.saveAccount(info);
        }
        accountManager.notifyListenersLoginDone(errorCode, info, loginType);
    }
}
