package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;

import java.util.Iterator;

class FacebookLoginNotifier implements Runnable {
    final AccountManager accountManager;
    final AccountInfo account;
    final ErrorCode result;

    FacebookLoginNotifier(AccountManager accountmanager, ErrorCode errorcode, AccountInfo accountinfo) {
        accountManager = accountmanager;
        result = errorcode;
        account = accountinfo;
    }

    @Override
    public void run() {
        AccountListener accountlistener;
        // Each listener receives the same result and account, in iteration order.
        for (Iterator iterator = accountManager.listeners.iterator(); iterator.hasNext(); accountlistener
                .onFacebookLogin(result, account)) {
            accountlistener = (AccountListener) iterator.next();
        }
    }
}
