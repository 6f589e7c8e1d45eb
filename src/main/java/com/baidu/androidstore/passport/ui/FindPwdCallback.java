/*
 * Receives the result of the step-1 phone code check, which arrives through onFailure even when it
 * succeeded; it ends any loading indicator, then either moves the controller to the new-password
 * step or shows the error code.
 */
package com.baidu.androidstore.passport.ui;

import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.model.ErrorCode;

class FindPwdCallback implements ErrorCallback {
    final ForgetPwdController controller;

    public FindPwdCallback(ForgetPwdController controller) {
        this.controller = controller;
    }


    @Override
    public void onFailure(ErrorCode code) {
        if (controller.loadingViewController != null) {
            controller.loadingViewController.endLoading();
        }

        if (code.isSuccess()) {
            controller.onFindPwdStep1Success();
        } else {
            controller.errorCallback.showErrorCode(code);
        }
    }
}
