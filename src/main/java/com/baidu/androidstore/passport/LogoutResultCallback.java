package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class LogoutResultCallback implements ResultCallback<PassportInfo> {
    final AccountManager accountManager;

    LogoutResultCallback(AccountManager accountmanager) {
        accountManager = accountmanager;
    }

    @Override
    public void onResult(ErrorCode errorcode, PassportInfo passportinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("logout finished:").append
                (errorcode).toString());
        // Listeners hear of the reset whatever the logout result was.
        accountManager.notifyAccountReset();
    }
}
