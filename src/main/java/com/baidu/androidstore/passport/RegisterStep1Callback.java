/*
 * Links the two steps of phone registration. It carries the password and login type from the first
 * request to sendRegisterCode, which also needs the PhoneAuthInfo this step returns.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.utils.Logger;

class RegisterStep1Callback implements ResultCallback<PhoneAuthInfo> {
    final AccountManager accountManager;
    /**
     * Held only until step 1 answers, then passed on together with the returned verification.
     */
    final String password;
    /**
     * Given to notifyListenersLoginDone on failure, and to sendRegisterCode on success.
     */
    final LoginType loginType;

    RegisterStep1Callback(AccountManager accountManager, String pass, LoginType loginType) {
        this.accountManager = accountManager;
        password = pass;
        this.loginType = loginType;
    }

    @Override
    public void onResult(ErrorCode errorCode, PhoneAuthInfo phoneAuthInfo) {
        Logger.debug("AccountManager", (new StringBuilder()).append("onRegiStep1Finished:").append
                (errorCode).append(" auth:").append(phoneAuthInfo).toString());
        // Success chains into sending the register code with the same password and login type.
        // Failure ends the flow with no account.
        if (errorCode.isSuccess()) {
            AccountManager.sendRegisterCode(accountManager, phoneAuthInfo, password, loginType);
        } else {
            accountManager.notifyListenersLoginDone(errorCode, null, loginType);
        }
    }
}
