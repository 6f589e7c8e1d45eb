/*
 * Drives the two-step password recovery screen: step 1 takes a phone number or email plus a
 * verification code, step 2 takes a new password twice. init must run first, since it stores the
 * context and the Handler and looks up every view; handleMessage expects the MSG_TIMING messages
 * posted to that Handler and ticks a 60-second resend countdown once per second. Button clicks
 * reach sendSmsCode, submitFindPwdStep1 and submitResetPwd through ForgetPwdClickListener, and
 * server replies come back through the three callback objects, which read the shared
 * loadingViewController, errorCallback and context fields. accountType, account and vcode carry
 * what step 1 decided into step 2.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.EditBoxGroupView;

public class ForgetPwdController implements ForgetPwdView {
    /**
     * Uses PassportBaseActivity's simple name, so log lines from this class appear under that
     * activity's tag.
     */
    private static final String TAG = PassportBaseActivity.class.getSimpleName();
    private EditBoxGroupView phoneNumEditView; // 手机号、邮箱
    private EditText vcodeEditView; // 验证码
    private Button getVcodeButton;
    /**
     * Takes the place of getVcodeButton while a code is being sent or the countdown runs.
     */
    private Button getVcodeDisabledButton;
    private TextView vcodeTipView;
    private Button nextButton;

    private View findPwdStep1View;
    private EditBoxGroupView newPwdEditView;
    private EditBoxGroupView repeatPwdEditView;
    private Button loginButton;
    private View findPwdStep2View;

    private Handler handler; // 倒计时，handler
    /**
     * Counts elapsed seconds, not remaining ones; the tip shows 60 minus this value.
     */
    private int vcodeCountdown = 0; // 倒计时秒数
    /**
     * Set by stopVcodeCountdown so that a tick already being handled ends the countdown instead of
     * posting another; cleared when a new code is requested.
     */
    private boolean countdownCancelled = false; // 倒计时取消标志

    /**
     * Looked up lazily by hideSoftInput on first use.
     */
    InputMethodManager inputMethodManager;

    Context context;
    /**
     * The what value of the delayed messages that drive the countdown; removeMessages uses it to
     * cancel pending ticks.
     */
    final private static int MSG_TIMING = 1002;
    /**
     * Package-visible so the callbacks can end loading; stays null if setLoadingController is
     * never called.
     */
    LoadingIndicator loadingViewController;
    /**
     * Defaults to Phone; submitFindPwdStep1 overwrites it, and submitResetPwd picks the reset
     * request from it.
     */
    private LoginType accountType = LoginType.Phone;

    /**
     * Set only on the email path of step 1 and passed with vcode to resetPasswordByEmail.
     */
    private String account; // 邮箱账号
    private String vcode; // 验证码

    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new ForgetPwdClickListener(this);

    /**
     * 发送手机校验码回调
     */
    protected ErrorCallback sendCodeCallback = new SendCodeCallback(this);

    /**
     * 校验手机验证码回调（找回密码步骤1）
     */
    protected ErrorCallback findPwdCallback = new FindPwdCallback(this);

    /**
     * 重新设置密码回调
     */
    protected ErrorCallback resetPwdCallback = new ResetPwdCallback(this);

    /**
     * Closes the keyboard for the window holding the given view; does nothing when the view is
     * null or the input method is not active.
     */
    private void hideSoftInput(TextView editText) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive() && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Every validation failure and server error is shown through this; it is used without a null
     * check, so setErrorCallback must run before any button is clicked.
     */
    AccountErrorListener errorCallback;

    /**
     * 设置倒计时
     */
    private void setVcodeSending(boolean isSending) {
        // Resetting the counter makes each new countdown start from 60.
        vcodeCountdown = 0;
        getVcodeDisabledButton.setText(R.string.login_get_vcode_tip_sending_text);
        getVcodeDisabledButton.setVisibility(isSending ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the send button's layout space while the disabled
        // button is shown.
        getVcodeButton.setVisibility(isSending ? View.INVISIBLE : View.VISIBLE);
        vcodeTipView.setVisibility(isSending ? View.VISIBLE : View.INVISIBLE);
        // The tip is prefilled with 60 so it reads right before the first tick; the first tick
        // makes the counter 1 and shows 59.
        vcodeTipView.setText(StringFormatter.format(
                context.getResources().getString(R.string.login_get_vcode_tip_text), 60));
    }

    /**
     * 发送短信验证码
     */
    final void sendSmsCode() {
        // Without views nothing can be read, so a generic error is shown and no request is sent.
        if (phoneNumEditView == null) {
            Logger.log(TAG, "sendSmsCode : phoneNumEditView is null");
            errorCallback.showErrorCode(ErrorCode.UNDEFINED);
            return;
        }

        final String userName = phoneNumEditView.getEditText();
        // 判断手机号不为空
        if (TextUtils.isEmpty(userName)) {
            Logger.log(TAG, "sendSmsCode : Phone Empty");
            errorCallback.showErrorCode(ErrorCode.PHONE_EMPTY);
            return;
        }

        // The first tick is posted one second ahead of the request; setVcodeSending then swaps in
        // the disabled button and zeroes the counter, and SendCodeCallback stops the countdown
        // again if the send fails.
        countdownCancelled = false;
        handler.sendEmptyMessageDelayed(MSG_TIMING, 1000);
        setVcodeSending(true);

        // Phone numbers are normalized before sending; any other entry is sent unchanged along
        // with the type getAccountType chose.
        final LoginType type = PassportBaseActivity.getAccountType(userName);
        final String account = (type == LoginType.Phone) ? DeviceUtils.normalizePhone(userName) : userName;
        AccountManager.getInstance().sendCode(account, sendCodeCallback, type);
    }

    /**
     * 手机找回密码步骤1
     */
    final void submitFindPwdStep1() {
        // Missing views make step 1 impossible, so a generic error is shown instead.
        if (phoneNumEditView == null || vcodeEditView == null) {
            Logger.log(TAG, "phoneFindPwd : phoneNumEditView or vcodeEditView is null");
            errorCallback.showErrorCode(ErrorCode.UNDEFINED);
            return;
        }

        final String userName = phoneNumEditView.getEditText();

        // 验证手机号不为空
        if (TextUtils.isEmpty(userName)) {
            Logger.log(TAG, "phoneFindPwd : Phone Empty");
            errorCallback.showErrorCode(ErrorCode.PHONE_EMPTY);
            return;
        }

        final String vcode = vcodeEditView.getText().toString();
        // 验证手机校验码不为空
        if (TextUtils.isEmpty(vcode)) {
            Logger.log(TAG, "phoneFindPwd : vCode Empty");
            errorCallback.showErrorCode(ErrorCode.VCODE_EMPTY);
            return;
        }

        // Kept in the field so that submitResetPwd, in step 2, knows which reset request to send.
        accountType = PassportBaseActivity.getAccountType(userName);
        hideSoftInput(vcodeEditView);

        // A phone account has its code checked by the server first and switches steps only from
        // FindPwdCallback; an email account keeps the entry and code and switches straight away,
        // and the code then goes to the server only with the reset in step 2.
        if (accountType == LoginType.Phone) {
            // 向加载视图发送文本，并开始loading
            if (loadingViewController != null) {
                final String text = context.getResources().getString(R.string.user_common_logining_text);
                loadingViewController.setText(text);
                loadingViewController.startLoading();
            } else {
                Logger.log(TAG, "phoneFindPwd : loadingViewController is null");
            }

            final String phoneNum = DeviceUtils.normalizePhone(userName);
            AccountManager.getInstance().requestPhoneResetCode(phoneNum, vcode, findPwdCallback);
        } else if (accountType == LoginType.Email) {
            account = userName;
            this.vcode = vcode;
            onFindPwdStep1Success();
        } else {
            // Any other account type stays on step 1 with this error.
            errorCallback.showErrorCode(ErrorCode.PHONE_OR_EMAIL_INVALID);
        }
    }

    /**
     * Hides the step-1 panel and shows the step-2 panel; reached from FindPwdCallback on phone
     * success and directly on the email path, and a missing panel is only logged.
     */
    final void onFindPwdStep1Success() {
        if (findPwdStep1View != null) {
            findPwdStep1View.setVisibility(View.GONE);
        } else {
            Logger.log(TAG, "onFindPwdStep1Success : findPwdStep1View is null");
        }
        if (findPwdStep2View != null) {
            findPwdStep2View.setVisibility(View.VISIBLE);
        } else {
            Logger.log(TAG, "onFindPwdStep1Success : findPwdStep2View is null");
        }
    }

    /**
     * 手机找回密码步骤2
     */
    final void submitResetPwd() {
        Logger.log(TAG, "completePhoneFindPwd");
        // Checks run in order: views present, new password not empty, repeat not empty, both
        // equal; the first one that fails shows its error and returns before anything is sent.
        if (newPwdEditView == null || repeatPwdEditView == null) {
            Logger.log(TAG, "completePhoneFindPwd : resetPwdEditText or repeatSetPwdEditText is null");
            errorCallback.showErrorCode(ErrorCode.UNDEFINED);
            return;
        }

        final String newPwd = newPwdEditView.getEditText();
        // 验证重置密码不为空
        if (TextUtils.isEmpty(newPwd)) {
            Logger.log(TAG, "completePhoneFindPwd : newPwd Empty");
            errorCallback.showErrorCode(ErrorCode.NEW_PASSWORD_EMPTY);
            return;
        }

        final String repeatNewPwd = repeatPwdEditView.getEditText();
        // 验证重复密码不为空
        if (TextUtils.isEmpty(repeatNewPwd)) {
            Logger.log(TAG, "completePhoneFindPwd : repeatNewPwd Empty");
            errorCallback.showErrorCode(ErrorCode.REPEAT_NEW_PASSWORD_EMPTY);
            return;
        }

        // 密码验证
        if (!newPwd.equals(repeatNewPwd)) {
            Logger.log(TAG, "completePhoneFindPwd : newPwd and resetPwd isn't equal");
            errorCallback.showErrorCode(ErrorCode.PASSWORD_MISMATCH);
            return;
        }

        hideSoftInput(repeatPwdEditView.getEditTextView());

        // 向加载视图发送文本，并开始loading
        if (loadingViewController != null) {
            final String text = context.getResources().getString(R.string.user_common_logining_text);
            loadingViewController.setText(text);
            loadingViewController.startLoading();
        } else {
            Logger.log(TAG, "completePhoneFindPwd : loadingViewController is null");
        }

        // The phone reset passes only the new password, whereas the email reset also passes the
        // account and code stored in step 1.
        if (accountType == LoginType.Phone) {
            // 手机号，重设密码
            AccountManager.getInstance().resetPasswordByPhone(newPwd, resetPwdCallback);
        } else if (accountType == LoginType.Email) {
            // 邮箱，重设密码
            AccountManager.getInstance().resetPasswordByEmail(account, newPwd, vcode, resetPwdCallback);
        }
    }

    /**
     * Sets the cancel flag, removes pending ticks and restores the send button with the tip
     * hidden; called when a send fails, when Next is clicked, and when the countdown reaches 60.
     */
    final void stopVcodeCountdown() {
        countdownCancelled = true;
        handler.removeMessages(MSG_TIMING);
        setVcodeSending(false);
    }

    @Override
    public void onStart() {

    }

    /**
     * Nothing is done here, so leaving the screen neither pauses nor cancels the countdown.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void init(Activity context, View rootView, Handler handler) {
        // The context must be an Activity because ResetPwdCallback casts it to finish the screen.
        this.context = context;
        this.handler = handler;

        // With a null root view every view field stays null, and each of the three actions then
        // shows ErrorCode.UNDEFINED.
        if (rootView != null) {
            phoneNumEditView = (EditBoxGroupView) rootView.findViewById(R.id.user_forget_pwd_user_name);
            vcodeEditView = (EditText) rootView.findViewById(R.id.et_forget_pwd_input_vcode);
            getVcodeButton = (Button) rootView.findViewById(R.id.btn_forget_pwd_get_vcode_active);
            // All three buttons share one listener that dispatches by view id.
            getVcodeButton.setOnClickListener(clickListener);
            getVcodeDisabledButton = (Button) rootView.findViewById(R.id.btn_forget_pwd_get_vcode_active_disable);
            nextButton = (Button) rootView.findViewById(R.id.btn_forget_pwd_next);
            nextButton.setOnClickListener(clickListener);

            newPwdEditView = (EditBoxGroupView) rootView.findViewById(R.id.user_forget_pwd_set_newpwd);
            repeatPwdEditView = (EditBoxGroupView) rootView.findViewById(R.id.user_forget_pwd_reset_newpwd);
            loginButton = (Button) rootView.findViewById(R.id.btn_forget_pwd_login);
            loginButton.setOnClickListener(clickListener);

            findPwdStep1View = rootView.findViewById(R.id.ll_find_pwd_setp1);
            findPwdStep2View = rootView.findViewById(R.id.ll_find_pwd_setp2);

            vcodeTipView = (TextView) rootView.findViewById(R.id.tv_get_vcode_tip);
            // The tip stays hidden until a code is sent.
            vcodeTipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_TIMING:
            // Ticks 1 to 59 show 59 down to 1 and post the next tick one second later; tick 60, or
            // any tick after cancellation, stops the countdown instead.
            vcodeCountdown++;
            if (vcodeCountdown < 60 && !countdownCancelled) {
                if (vcodeTipView.getVisibility() == View.INVISIBLE) {
                    vcodeTipView.setVisibility(View.VISIBLE);
                }
                vcodeTipView.setText(StringFormatter.format(
                        context.getResources().getString(R.string.login_get_vcode_tip_text), 60
                                - vcodeCountdown));
                handler.sendEmptyMessageDelayed(MSG_TIMING, 1000);
            } else {
                stopVcodeCountdown();
            }
            break;
        }
    }

    @Override
    public void setErrorCallback(AccountErrorListener callback) {
        // Must be set before any user action, since every error path calls it.
        this.errorCallback = callback;
    }

    @Override
    public void setLoadingController(LoadingIndicator loadingViewController) {
        this.loadingViewController = loadingViewController;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}
