/*
 * Binds an email address to the logged-in account in two steps. The get-code button asks
 * AccountManager to send a verification code to the account's mobile number and starts a 60-second
 * countdown on the button. The bind button then sends the typed email and code to
 * AccountManager.bindEmail. The countdown runs as handler message 1003, reposted every second and
 * handled in onHandlerMessage; resetCountdown stops it and re-enables the button, and bindCallback
 * closes the screen on success.
 */
package com.baidu.androidstore.passport.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.baidu.androidstore.widget.EditBoxGroupView;

public class UserAccountBindEmailActivity extends PassportBaseActivity {
    private EditBoxGroupView emailBox;
    private EditText vcodeEdit;
    private Button getVcodeButton;
    private Button bindButton;
    /**
     * Account read when a code is requested; only its mobile number is used.
     */
    private AccountInfo userInfo;
    /**
     * Ticks elapsed since the countdown began; resetCountdown sets it back to 0.
     */
    private int countdownSeconds = 0;
    /**
     * Checked on each tick so that a countdown stopped by resetCountdown does not continue.
     */
    private boolean countdownStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(
                R.layout.user_account_bind_email, null);
        setNavigationMode(3);
        addContentView(contentView);
        setNavigationTitle(R.string.user_account_bind_email_title);
        initViews(contentView);
    }

    private void initViews(View view) {
        if (view != null) {
            loadingDialog = new LoadingIndicator(handler);
            frameLayout = (CustomFrameLayout) view.findViewById(R.id.fl_account_loading);
            frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
            frameLayout.setOnTouchEventListener(touchEventListener);
            loadingDialog.bindViews(frameLayout);
            errorStub = (ViewStub) view.findViewById(R.id.user_error_info_tip);
            emailBox = (EditBoxGroupView) view.findViewById(R.id.et_bind_email);
            getVcodeButton = (Button) view.findViewById(R.id.btn_bind_email_get_vcode);
            getVcodeButton.setOnClickListener(clickListener);
            vcodeEdit = (EditText) view.findViewById(R.id.et_bind_email_input_vcode);
            vcodeEdit.setOnClickListener(clickListener);
            bindButton = (Button) view.findViewById(R.id.btn_bind_email_bind);
            bindButton.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A bind tap first stops any running countdown and restores the get-code button, then
            // checks the fields and submits.
            if (view.getId() == R.id.btn_bind_email_get_vcode) {
                initPassport();
            } else if (view.getId() == R.id.btn_bind_email_bind) {
                resetCountdown();
                unregisterUser();
            }
        }
    };

    final void initPassport() {
        // The code is sent to the account's mobile number. If that number is empty, a generic
        // error is shown and no countdown starts.
        userInfo = AccountManager.getInstance().getAccount();
        String phoneNum = userInfo.getMobile();
        Logger.d(TAG, "sendSmsCode : phoneNum is " + phoneNum);

        if (TextUtils.isEmpty(phoneNum)) {
            accountErrorListener.showErrorCode(ErrorCode.UNDEFINED);
            Logger.d(TAG, "sendSmsCode : phoneNum is empty");
        } else {
            countdownStopped = false;
            // The first tick is queued one second ahead while the button already shows 60s and is
            // disabled, so no second code can be requested during the countdown.
            handler.sendEmptyMessageDelayed(1003, 1000);
            getVcodeButton.setText("60s");
            getVcodeButton.setEnabled(false);
            AccountManager.getInstance().sendCode(phoneNum,
                    sendCodeCallback, LoginType.Phone);
        }
    }

    /**
     * Called with both success and failure codes. Only a failure resets the countdown so the user
     * can request a code again, and a parse error gets its own message instead of the generic
     * error text.
     */
    protected ErrorCallback sendCodeCallback = new ErrorCallback() {
        @Override
        public void onFailure(ErrorCode errorCode) {
            if (loadingDialog != null) {
                loadingDialog.endLoading();
            }

            if (!errorCode.isSuccess()) {
                resetCountdown();
                if (errorCode == ErrorCode.CLIENT_PARSE_ERROR) {
                    accountErrorListener
                            .showErrorResId(R.string.login_error_send_phone_email_code_failed);
                } else
                    accountErrorListener.showErrorCode(errorCode);
            }
        }
    };

    final void unregisterUser() {

        // The email is checked before the code, and the first empty one shows its error.
        if (emailBox == null || vcodeEdit == null) {
            Logger.d(TAG, "sendSmsCode : emailEditView ro vcodeEditViewis null");
            accountErrorListener.showErrorCode(ErrorCode.UNDEFINED);
        } else {
            String email = emailBox.getEditText();
            if (TextUtils.isEmpty(email)) {
                Logger.d(TAG, "sendSmsCode : Email Empty");
                accountErrorListener.showErrorCode(ErrorCode.EMAIL_EMPTY);
            } else {
                String vcode = vcodeEdit.getText().toString();
                if (TextUtils.isEmpty(vcode)) {
                    Logger.d(TAG, "sendSmsCode : VCode Empty");
                    accountErrorListener.showErrorCode(ErrorCode.VCODE_EMPTY);
                } else {
                    if (loadingDialog != null) {
                        String loading = getResources().getString(
                                R.string.user_common_logining_text);
                        loadingDialog.setText(loading);
                        loadingDialog.startLoading();
                    } else {
                        Logger.d(TAG, "sendSmsCode : loadingViewController is null");
                    }
                    // bindCallback ends the loading indicator and either closes the screen or
                    // shows the error.
                    AccountManager.getInstance().bindEmail(email, vcode, bindCallback);
                }
            }
        }
    }

    /**
     * Stops the countdown by setting the flag and dropping any queued tick, then restores the
     * original label and enables the button. It runs on a send failure, on each bind tap and when
     * the countdown ends.
     */
    final void resetCountdown() {
        countdownStopped = true;
        handler.removeMessages(1003);
        countdownSeconds = 0;
        String text = getResources().getString(R.string.login_register_get_vcode);
        getVcodeButton.setText(text);
        getVcodeButton.setEnabled(true);
    }

    protected ErrorCallback bindCallback = new ErrorCallback() {
        @Override
        public void onFailure(ErrorCode errorCode) {
            if (loadingDialog != null) {
                loadingDialog.endLoading();
            }

            // Success also arrives through onFailure as a success code, and the screen closes
            // here.
            if (errorCode.isSuccess()) {
                finish();
            } else {
                accountErrorListener.showErrorCode(errorCode);
            }
        }
    };

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1003:
                // Each tick adds one second: tick 1 shows 59s, tick 59 shows 1s, and tick 60
                // reaches the limit and resets the button. The label thus counts down from 60s to
                // 1s over about a minute.
                countdownSeconds = countdownSeconds + 1;
                if (countdownSeconds < 60 && !countdownStopped) {
                    int timeCount = 60 - countdownSeconds;
                    getVcodeButton.setText(timeCount + "s");
                    handler.sendEmptyMessageDelayed(1003, 1000);
                } else {
                    resetCountdown();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
