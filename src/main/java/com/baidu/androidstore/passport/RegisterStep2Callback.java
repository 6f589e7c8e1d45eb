package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class RegisterStep2Callback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;
    final LoginType loginType;

    RegisterStep2Callback(AccountManager accountmanager, LoginType logintype) {
        accountManager = accountmanager;
        loginType = logintype;
    }

    @Override
    public void onResult(ErrorCode errorcode, AccountInfo info) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onRegStep2Finished:").append
                (errorcode).append(" accountInfo:").append(info).toString());
        // Saving runs before listeners are told, and only on success. Listeners hear failures too.
        if (errorcode.isSuccess()) {
            accountManager.saveAccount(info);
        }
        accountManager.notifyListenersLoginDone(errorcode, info, loginType);
    }
}
