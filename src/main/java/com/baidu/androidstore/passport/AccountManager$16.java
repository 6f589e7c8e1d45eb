package com.baidu.androidstore.passport;

import java.util.Iterator;

class AccountManager$16 implements Runnable {
    final AccountManager accountManager;
    final boolean expired;

    AccountManager$16(AccountManager accountmanager, boolean flag) {
        accountManager = accountmanager;
        expired = flag;
    }

    @Override
    public void run() {
        AccountListener accountlistener;
        // Each listener is fetched in the body and then called in the update clause, so each is
        // told once, in iteration order.
        for (Iterator iterator = accountManager.listeners.iterator(); iterator.hasNext(); accountlistener
                .onAccountExpired(expired)) {
            accountlistener = (AccountListener) iterator.next();
        }
    }
}
