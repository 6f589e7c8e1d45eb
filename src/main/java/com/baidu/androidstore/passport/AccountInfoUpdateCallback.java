/*
 * Finishes the account-info lookup that AccountManager starts, with that manager passed in at
 * construction. On success, saveAccount runs before notifyListenersLogin, so the account is
 * already stored when listeners are called.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class AccountInfoUpdateCallback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;

    AccountInfoUpdateCallback(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onResult(ErrorCode errorCode, AccountInfo accountInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("getAccountInfoByBduss:").append
                (errorCode).append(" useAccount").append(accountInfo).toString());
        // A failed lookup goes through handleBdussError first. Listeners then hear every outcome.
        if (errorCode.isSuccess()) {
            accountManager.saveAccount(accountInfo);
        } else {
            // handleBdussError is a static helper on AccountManager that takes the manager
            // explicitly.
            AccountManager.handleBdussError(accountManager, errorCode);
        }
        accountManager.notifyListenersLogin(errorCode, accountInfo);
    }
}
