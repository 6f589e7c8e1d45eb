/*
 * Sends clicks from the three buttons wired in ForgetPwdController.init to the matching controller
 * action, chosen by view id; clicks on any other view do nothing.
 */
package com.baidu.androidstore.passport.ui;

import android.view.View;

import com.baidu.androidstore.R;

class ForgetPwdClickListener implements View.OnClickListener {
    final ForgetPwdController controller;

    ForgetPwdClickListener(ForgetPwdController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_forget_pwd_get_vcode_active) { // 发送手机校验码
            controller.sendSmsCode();
        } else if (v.getId() == R.id.btn_forget_pwd_next) { // 下一步按钮
            // 取消其他倒计时
            controller.stopVcodeCountdown();
            // Stopping first brings the send-code button back and drops any pending tick before
            // the step-1 check starts.
            controller.submitFindPwdStep1();
        } else if (v.getId() == R.id.btn_forget_pwd_login) { // 登录按钮
            controller.submitResetPwd();
        }
    }

}
