/*
 * Handles the answer to a logout request by logging its error code and then calling
 * notifyAccountReset on the AccountManager it was built with. The returned passport info is not
 * read.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.utils.Logger;

class LogoutResultCallback implements ResultCallback<PassportInfo> {
    /**
     * The manager given at construction; its notifyAccountReset is the only call made on it.
     */
    final AccountManager accountManager;

    LogoutResultCallback(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onResult(ErrorCode errorCode, PassportInfo passportInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("logout finished:").append
                (errorCode).toString());
        // Listeners hear of the reset whatever the logout result was.
        accountManager.notifyAccountReset();
    }
}
