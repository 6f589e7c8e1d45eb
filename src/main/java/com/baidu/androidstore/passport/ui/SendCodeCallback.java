/*
 * Handles the reply to a verification-code send request; success only ends the loading indicator
 * and leaves the countdown running, while failure stops the countdown so the send button comes
 * back, then shows an error.
 */
package com.baidu.androidstore.passport.ui;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.model.ErrorCode;

class SendCodeCallback implements ErrorCallback {
    final ForgetPwdController controller;

    public SendCodeCallback(ForgetPwdController controller) {
        this.controller = controller;
    }

    @Override
    public void onFailure(ErrorCode code) {
        if (controller.loadingViewController != null) {
            controller.loadingViewController.endLoading();
        }

        if (!code.isSuccess()) {
            controller.stopVcodeCountdown();
            // A client parse error gets a fixed send-failed message instead of being passed to
            // showErrorCode.
            if (code == ErrorCode.CLIENT_PARSE_ERROR) {
                controller.errorCallback.showErrorResId(R.string.login_error_send_phone_email_code_failed);
            } else {
                controller.errorCallback.showErrorCode(code);
            }
        }
    }
}
