/*
 * Runnable that tells each listener registered on the AccountManager whether the account has
 * expired; the for loop's update step calls onAccountExpired after the body has fetched the next
 * listener.
 */
package com.baidu.androidstore.passport;

import java.util.Iterator;

class AccountExpiredNotifier implements Runnable {
    final AccountManager accountManager;
    final boolean expired;

    AccountExpiredNotifier(AccountManager accountManager, boolean isExpired) {
        this.accountManager = accountManager;
        expired = isExpired;
    }

    @Override
    public void run() {
        AccountListener listener;
        for (Iterator iterator = accountManager.listeners.iterator(); iterator.hasNext(); listener
                .onAccountExpired(expired)) {
            listener = (AccountListener) iterator.next();
        }
    }
}
