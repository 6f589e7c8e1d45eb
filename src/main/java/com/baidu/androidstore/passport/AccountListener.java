package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;

/**
 * Only onFacebookLogin is always posted through a handler. The other callbacks run on whichever
 * thread calls the notifying method, and onLoginSuccessWithType also carries failure codes.
 */
public interface AccountListener {

    void onAccountReset();

    /**
     * called when Account maybe already is expired, need check.
     */
    void onAccountExpired(boolean needLogout);


    /**
     * called when some error happens
     */
    void onError(ErrorCode errorCode);

    /**
     * 定义显示信息的回调，与onError的区别在于errorCode只提供了预定义的基本错误提示
     */
    void onMessage(ErrorCode errorCode, String message);


    /**
     * called when account login has done
     */
    void onLoginSuccess(ErrorCode errorCode, AccountInfo account);

    // 手机、邮箱登录
    void onLoginSuccessWithType(ErrorCode errorCode, AccountInfo account, LoginType type);

    // Facebook登录统一给出得，因为不需要区分其他类型
    void onFacebookLogin(ErrorCode errorCode, AccountInfo account);

    // 手机、邮箱、facebook登录
    void onLoginWithType(ErrorCode errorCode, AccountInfo account, LoginType type);

}
