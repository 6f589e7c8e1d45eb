package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class LoginResultCallback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;
    final LoginType loginType;

    LoginResultCallback(AccountManager accountmanager, LoginType logintype) {
        accountManager = accountmanager;
        loginType = logintype;
    }

    @Override
    public void onResult(ErrorCode errorcode, AccountInfo info) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onLoginFinished:").append
                (errorcode).append(" account:").append(info).toString());
        // Cleared on every outcome, before any save or the finish step runs.
        accountManager.loginInProgress = false;
        if (errorcode.isSuccess()) {
            accountManager.saveAccount(info);
        }
        // Runs on failure too, with whatever info came back.
        AccountManager.finishLogin(accountManager, errorcode, info, loginType);
    }
}
