/*
 * Runs the registration form: the account box, password box, verification-code field, and the
 * get-code and register buttons under a given root view. Get-code validates the account and starts
 * a countdown of up to 60 one-second ticks on the control's own Handler. It swaps the active
 * button for a disabled one and asks AccountManager to send a code; sendSmsCallback ends the
 * countdown early if the send fails. Register stops any countdown, validates all three fields,
 * shows the loading indicator and calls AccountManager.register. A touch listener records the last
 * touched field, and onStop returns focus to it.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.EditBoxGroupView;
import com.baidu.androidstore.widget.OnEditTextChangeListener;

/**
 * The logic of user register page
 */
public class UserRegisterPageControl implements ForgetPwdView {

    /**
     * The tag comes from PassportBaseActivity's simple name, so log lines appear under that name.
     */
    private static final String TAG = PassportBaseActivity.class.getSimpleName();

    private View rootView;
    private Context context;
    EditBoxGroupView phoneNumView;
    EditBoxGroupView passwordView;
    EditText vcodeView;
    InputMethodManager inputMethodManager;

    private Button getVcodeButton;
    private Button getVcodeDisabledButton;
    private Button registerButton;
    private TextView vcodeTipView;

    AccountErrorListener loginListener;
    LoadingIndicator loadingController;

    /**
     * 1 stands for the account box, 2 the password box and 3 the code field; restoreFocus reads
     * it. It starts at 1.
     */
    int focusedIndex = 1;
    
    /**
     * Counts ticks since the countdown started. The tip shows 60 minus this value.
     */
    private int countdownSeconds = 0;
    /**
     * Set by cancelVcodeCountdown and cleared by sendSmsCode. Each tick checks it before posting
     * the next one.
     */
    private boolean vcodeCancelled = false;

    /**
     * Built at field initialization, so it binds to the Looper of the thread that constructs the
     * control. Every countdown tick (what 1001) goes through it and into handleMessage below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserRegisterPageControl.this.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Wired to the right-hand icon of the account box.
            onClickClearUserAccount();
        }
    };

    private View.OnClickListener vcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A register tap stops the countdown before register runs, so the get-code button
            // comes back even if validation then fails.
            if (v.getId() == R.id.btn_register_get_vcode_active) {
                sendSmsCode();
            } else if (v.getId() == R.id.btn_register) {
                cancelVcodeCountdown();
                register();
            }
        }
    };

    protected ErrorCallback sendSmsCallback = new ErrorCallback() {
        @Override
        public void onFailure(ErrorCode error) {
            // The loading indicator is ended whatever code arrives. Only a non-success code stops
            // the countdown, which lets the user ask for a new code at once.
            if (loadingController != null) {
                loadingController.endLoading();
            }
            if (!error.isSuccess()) {
                cancelVcodeCountdown();
                // CLIENT_PARSE_ERROR is shown with the send-failed string resource; any other
                // failure goes through showErrorCode. loginListener must already be set.
                if (error == ErrorCode.CLIENT_PARSE_ERROR) {
                    loginListener
                            .showErrorResId(R.string.login_error_send_phone_email_code_failed);
                } else {
                    loginListener.showErrorCode(error);
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // vcodeView is a plain EditText, so it is compared directly rather than through
                // getEditTextView.
                if (v == phoneNumView.getEditTextView()) {
                    focusedIndex = 1;
                } else if (v == passwordView.getEditTextView()) {
                    focusedIndex = 2;
                } else if (v == vcodeView) {
                    focusedIndex = 3;
                }
            }
            return false;
        }
    };

    private void hideKeyboard(TextView view) {
        // The input method manager is fetched from the stored context on first use, so init must
        // run first.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }

    private void showVcodeCountdown(boolean show) {
        // The counter resets on both start and cancel. The tip is preset to 60, so it reads the
        // full time until the first tick lowers it to 59.
        countdownSeconds = 0;
        getVcodeDisabledButton.setText(R.string.login_get_vcode_tip_sending_text);
        getVcodeDisabledButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // The active button becomes INVISIBLE rather than GONE, so it keeps its layout space while
        // the disabled "sending" button shows. On cancel, the tip goes back to INVISIBLE.
        getVcodeButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        vcodeTipView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        String countdownText = context.getResources().getString(
                R.string.login_get_vcode_tip_text);
        vcodeTipView.setText(StringFormatter.format(countdownText, 60));
    }

    final void sendSmsCode() {
        // Each failed check here calls loginListener, so setErrorCallback must have run before a
        // tap.
        if (phoneNumView == null) {
            Logger.debug(TAG, "sendSmsCode : phoneNumEditView is null");
            loginListener.showErrorCode(ErrorCode.UNDEFINED);
            return;
        }
        String userName = phoneNumView.getEditText();
        if (TextUtils.isEmpty(userName)) {
            Logger.debug(TAG, "sendSmsCode : Phone Empty");
            loginListener.showErrorCode(ErrorCode.PHONE_EMPTY);
            return;
        }
        // The flag is cleared before the first tick is posted. A true value left by an earlier
        // cancel would otherwise end the new countdown on its first tick.
        vcodeCancelled = false;
        // The first tick fires 1000 ms from now. The countdown UI starts before the send request
        // is made.
        handler.sendEmptyMessageDelayed(1001, 1000);
        showVcodeCountdown(true);
        LoginType loginType = PassportBaseActivity.getAccountType(userName);
        // Only a phone-type account is normalized; other types are sent as typed.
        if (loginType == LoginType.Phone) {
            userName = DeviceUtils.normalizePhone(userName);
        }

        AccountManager.getInstance().sendCode(userName, sendSmsCallback, loginType);
    }


    final void register() {
        // The action id is recorded before validation, so the tap is counted even when a check
        // fails.
        ActionDataManager.putInt(context, 82331331);
        // Checks run in the order views, phone, password, code, and the first failure is the only
        // error shown.
        if (phoneNumView == null || passwordView == null || vcodeView == null) {
            Logger.debug(TAG,
                    "onRegister : phoneNumEditView or registerUserPwdView or vcodeEditView"
                    + "is null");
            loginListener.showErrorCode(ErrorCode.UNDEFINED);
            return;
        }
        String userName = phoneNumView.getEditText();
        if (TextUtils.isEmpty(userName)) {
            Logger.debug(TAG, "onRegister : Phone Empty");
            loginListener.showErrorCode(ErrorCode.PHONE_EMPTY);
            return;
        }
        String pwd = passwordView.getEditText();
        if (TextUtils.isEmpty(pwd)) {
            Logger.debug(TAG, "onRegister : Pwd Empty");
            loginListener.showErrorCode(ErrorCode.PASSWORD_EMPTY);
            return;
        }
        String vcode = vcodeView.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            Logger.debug(TAG, "onRegister : VCode Empty");
            loginListener.showErrorCode(ErrorCode.VCODE_EMPTY);
            return;
        }
        
        // The keyboard is hidden through the code field, the last field the user fills.
        hideKeyboard(vcodeView);
        if (loadingController != null) {
            String loginingPrompt = context.getResources().getString(
                    R.string.user_common_logining_text);
            loadingController.setText(loginingPrompt);
            loadingController.startLoading();
        } else {
            Logger.debug(TAG, "onRegister : loadingViewController is null");
        }
        LoginType loginType = PassportBaseActivity.getAccountType(userName);
        if (loginType == LoginType.Phone) {
            userName = DeviceUtils.normalizePhone(userName);
        }
        AccountManager.getInstance().register(userName, pwd, vcode, loginType);
    }

    final void cancelVcodeCountdown() {
        vcodeCancelled = true;
        // Removing the queued tick stops the chain, because each tick posts the next one.
        // showVcodeCountdown(false) then brings back the active button and hides the tip.
        handler.removeMessages(1001);
        showVcodeCountdown(false);
    }

    final void onClickClearUserAccount() {
        Logger.debug(TAG, "onClickClearUserAccount");

    }

    private void restoreFocus() {
        // Same scheme as the login page, with a third case for the code field. Any other index
        // leaves focus unchanged.
        switch (focusedIndex) {
        case 1:
            passwordView.getEditTextView().clearFocus();
            vcodeView.clearFocus();
            phoneNumView.getEditTextView().setFocusable(true);
            phoneNumView.getEditTextView().requestFocus();
            break;
        case 2:
            phoneNumView.getEditTextView().clearFocus();
            vcodeView.clearFocus();
            passwordView.getEditTextView().setFocusable(true);
            passwordView.getEditTextView().requestFocus();
            break;
        case 3:
            passwordView.getEditTextView().clearFocus();
            phoneNumView.getEditTextView().clearFocus();
            vcodeView.setFocusable(true);
            vcodeView.requestFocus();

            break;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void init(Activity context, View rootView, Handler handler) {
        // Lookups are relative to rootView, so it must be the inflated register layout. The tip
        // starts INVISIBLE and appears only once a countdown begins.
        this.context = context;
        this.rootView = rootView;
        phoneNumView = (EditBoxGroupView) this.rootView
                .findViewById(R.id.user_regeister_user_name);
        passwordView = (EditBoxGroupView) this.rootView
                .findViewById(R.id.user_regeister_user_pwd);
        phoneNumView.setRightIconClickListener(clickListener);
        getVcodeButton = (Button) this.rootView
                .findViewById(R.id.btn_register_get_vcode_active);
        getVcodeButton.setOnClickListener(vcodeClickListener);
        getVcodeDisabledButton = (Button) this.rootView
                .findViewById(R.id.btn_register_get_vcode_active_disable);
        vcodeView = (EditText) this.rootView
                .findViewById(R.id.et_register_input_vcode);
        registerButton = (Button) this.rootView.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(vcodeClickListener);
        vcodeTipView = (TextView) this.rootView
                .findViewById(R.id.tv_get_vcode_tip);
        vcodeTipView.setVisibility(View.INVISIBLE);
        vcodeView.setOnTouchListener(touchListener);
        phoneNumView.getEditTextView().setOnTouchListener(touchListener);
        passwordView.getEditTextView().setOnTouchListener(touchListener);
    }

    @Override
    public void handleMessage(Message message) {
        // Trace: the first tick makes the count 1 and shows 59, and each tick reposts itself. The
        // 59th tick shows 1. On the 60th the check fails and the countdown is cancelled, about a
        // minute after sendSmsCode.
        if (message.what == 1001) {
            ++countdownSeconds;
            if (countdownSeconds < 60 && !vcodeCancelled) {
                // The tip is made visible again in case a tick arrives while it is hidden.
                if (vcodeTipView.getVisibility() == View.INVISIBLE) {
                    vcodeTipView.setVisibility(View.VISIBLE);
                }
                String countdownText = context.getResources().getString(
                        R.string.login_get_vcode_tip_text);
                int sec = 60 - countdownSeconds;
                vcodeTipView.setText(StringFormatter.format(countdownText, sec));
                handler.sendEmptyMessageDelayed(1001, 1000);
            } else {
                cancelVcodeCountdown();
            }
        }
    }

    @Override
    public void setErrorCallback(AccountErrorListener listener) {
        loginListener = listener;
    }

    @Override
    public void setLoadingController(LoadingIndicator controller) {
        loadingController = controller;
    }

    OnEditTextChangeListener textWatcher = new OnEditTextChangeListener() {

        @Override
        public void onTextChanged(int id, CharSequence s, int start,
                int before, int count) {
        }

        @Override
        public void beforeTextChanged(int id, CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public void afterTextChanged(int id, Editable s) {
        }
    };

    @Override
    public void onVisibilityChanged(boolean visibility) {
        // The keyboard is hidden before the page is shown or set to GONE.
        hideKeyboard(phoneNumView.getEditTextView());
        Logger.debug(TAG, "UserRegeistPageControl show : " + visibility);
        rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
       // The fragment calls this from onLoginPageShown to return focus to the last tapped field.
       restoreFocus();
    }
}
