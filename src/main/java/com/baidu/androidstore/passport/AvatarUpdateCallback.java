package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PortraitInfo;

class AvatarUpdateCallback implements ResultCallback<PortraitInfo> {
    final AccountManager accountManager;

    AvatarUpdateCallback(AccountManager accountmanager) {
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
