package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.utils.Logger;

class RegisterStep1Callback implements ResultCallback<PhoneAuthInfo> {
    final AccountManager accountManager;
    final String password;
    final LoginType loginType;

    RegisterStep1Callback(AccountManager accountmanager, String pass, LoginType logintype) {
        accountManager = accountmanager;
        password = pass;
        loginType = logintype;
    }

    @Override
    public void onResult(ErrorCode errorcode, PhoneAuthInfo phoneauthinfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onRegiStep1Finished:").append
                (errorcode).append(" auth:").append(phoneauthinfo).toString());
        // Success chains into sending the register code with the same password and login type.
        // Failure ends the flow with no account.
        if (errorcode.isSuccess()) {
            AccountManager.sendRegisterCode(accountManager, phoneauthinfo, password, loginType);
        } else {
            accountManager.notifyListenersLoginDone(errorcode, null, loginType);
        }
    }
}
