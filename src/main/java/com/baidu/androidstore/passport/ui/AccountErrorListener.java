/*
 * Callback interface for showing one account error, given as a string resource id, an ErrorCode,
 * or literal text.
 */
package com.baidu.androidstore.passport.ui;

import com.baidu.androidstore.passport.model.ErrorCode;

public interface AccountErrorListener {
    public void showErrorResId(int errorResId);

    public void showErrorCode(ErrorCode errorCode);

    public void showErrorText(String errorText);
}
