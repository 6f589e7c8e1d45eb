/*
 * Handles the server reply to the step-2 password reset: it ends the loading indicator, and on
 * success records a statistics count and finishes the activity held as the controller's context,
 * otherwise it shows the error.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;

import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.statistics.ActionDataManager;

class ResetPwdCallback implements ErrorCallback {
    final ForgetPwdController controller;

    public ResetPwdCallback(ForgetPwdController controller) {
        this.controller = controller;
    }

    @Override
    public void onFailure(ErrorCode code) {
        controller.loadingViewController.endLoading();

        if (code.isSuccess()) {
            ActionDataManager.putInt(controller.context, 82331330);

            // 重设密码成功，关闭当前界面
            Activity activity = (Activity) controller.context;
            // The cast holds because init receives the context as an Activity.
            activity.finish();
        } else {
            controller.errorCallback.showErrorCode(code);
        }

    }
}
