/*
 * Handles the result of a portrait update. On success it stores the new portrait URL on the
 * current account; otherwise it passes the error to handleBdussError. Listeners are notified in
 * both cases, with the URL or null.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PortraitInfo;

class AvatarUpdateCallback implements ResultCallback<PortraitInfo> {
    final AccountManager accountManager;

    AvatarUpdateCallback(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onResult(ErrorCode errorCode, PortraitInfo portraitInfo) {
        if (errorCode.isSuccess()) {
            accountManager.account.setPortrait(portraitInfo.portraitUrl);
        } else {
            AccountManager.handleBdussError(accountManager, errorCode);
        }
        accountManager.notifyListenersMessage(errorCode, portraitInfo != null ?
                portraitInfo.portraitUrl : null);
    }
}
