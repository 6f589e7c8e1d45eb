/*
 * Finishes a login attempt of the given type. It clears the in-progress flag, saves the account
 * only on success, then hands every outcome to finishLogin.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class LoginResultCallback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;
    final LoginType loginType;

    LoginResultCallback(AccountManager accountManager, LoginType loginType) {
        this.accountManager = accountManager;
        this.loginType = loginType;
    }

    @Override
    public void onResult(ErrorCode errorCode, AccountInfo info) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onLoginFinished:").append
                (errorCode).append(" account:").append(info).toString());
        // Cleared on every outcome, before saving or finishing.
        accountManager.loginInProgress = false;
        if (errorCode.isSuccess()) {
            // On failure nothing is saved here.
            accountManager.saveAccount(info);
        }
        AccountManager.finishLogin(accountManager, errorCode, info, loginType);
    }
}
