package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;

class AccountInfoUpdateCallback implements ResultCallback<AccountInfo> {
    final AccountManager accountManager;

    AccountInfoUpdateCallback(AccountManager accountmanager) {
        accountManager = accountmanager;
    }

    @Override
    public void onResult(ErrorCode errorcode, AccountInfo accountinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("getAccountInfoByBduss:").append
                (errorcode).append(" useAccount").append(accountinfo).toString());
        // A failed lookup goes through handleBdussError first. Listeners then hear every outcome.
        if (errorcode.isSuccess()) {
            accountManager.saveAccount(accountinfo);
        } else {
            AccountManager.handleBdussError(accountManager, errorcode);
        }
        accountManager.notifyListenersLogin(errorcode, accountinfo);
    }
}
