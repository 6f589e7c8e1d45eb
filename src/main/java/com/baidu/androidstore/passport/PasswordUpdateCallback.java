package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class PasswordUpdateCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;

    PasswordUpdateCallback(AccountManager accountmanager) {
        accountManager = accountmanager;
    }

    @Override
    public void onResult(ErrorCode errorcode, PassportInfo passportinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("updatePassFinished:").append
                (errorcode).toString());
        // Errors go through handleBdussError. Listeners are notified for both outcomes.
        if (!errorcode.isSuccess()) {
            AccountManager.handleBdussError(accountManager, errorcode);
        }
        AccountManager.notifyListeners(accountManager, errorcode);
    }
}
