/*
 * Runnable that reports one Facebook login outcome to the listeners registered on AccountManager.
 * The result and the account are fixed at construction, so running it later still delivers the
 * values it was created with.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;

import java.util.Iterator;

class FacebookLoginNotifier implements Runnable {
    final AccountManager accountManager;
    final AccountInfo account;
    final ErrorCode result;

    FacebookLoginNotifier(AccountManager accountManager, ErrorCode errorCode, AccountInfo accountInfo) {
        this.accountManager = accountManager;
        result = errorCode;
        account = accountInfo;
    }

    @Override
    public void run() {
        // Declared outside the loop because the update clause, not the body, calls it.
        AccountListener listener;
        // Each listener receives the same result and account, in iteration order.
        for (Iterator iterator = accountManager.listeners.iterator(); iterator.hasNext(); listener
                .onFacebookLogin(result, account)) {
            listener = (AccountListener) iterator.next();
        }
    }
}
