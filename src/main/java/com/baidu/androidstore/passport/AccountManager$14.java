package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PortraitInfo;

class AccountManager$14 implements ResultCallback<PortraitInfo> {
    final AccountManager accountManager;

    AccountManager$14(AccountManager accountmanager) {
        accountManager = accountmanager;
    }

    @Override
    public void onResult(ErrorCode errorcode, PortraitInfo portraitinfo) {
        // Success is taken to carry a portrait. Listeners get its URL, or null when none came
        // back.
        if (errorcode.isSuccess()) {
            accountManager.account.setPortrait(portraitinfo.portraitUrl);
        } else {
            AccountManager.handleBdussError(accountManager, errorcode);
        }
        accountManager.notifyListenersMessage(errorcode, portraitinfo != null ?
                portraitinfo.portraitUrl : null);
    }
}
