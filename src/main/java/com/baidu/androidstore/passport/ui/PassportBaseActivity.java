/*
 * Base activity for the passport screens. onCreate registers a shared AccountListener with
 * AccountManager and a UserTaskListener with UserManager, and onDestroy removes both. Account
 * callbacks end the loading indicator, then hand success to overridable hooks or finish the
 * screen, and route failures to accountErrorListener. That listener inflates an error banner from
 * errorStub on first use, fills it from a resource id, ErrorCode or text, reports the text to
 * ActionDataManager, and posts message 1 so the handler hides the banner four seconds later.
 * errorStub and loadingDialog are never assigned here, so the banner and loading calls rely on
 * what subclasses set.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.passport.AccountListener;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.ErrorCallback;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.ui.LoginListenerRegistry;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.baidu.androidstore.widget.TouchFilter;
import com.baidu.androidstore.widget.TouchInterceptor;

public abstract class PassportBaseActivity extends BaseNavigationActivity {

    protected static final String TAG = PassportBaseActivity.class
            .getSimpleName();

    protected ViewStub errorStub;

    protected CustomFrameLayout frameLayout;

    protected View errorView;

    protected LoadingIndicator loadingDialog;

    protected TextView errorText;

    /**
     * Set to this activity in initPassport. The error listener and statFacebookEmail read it, so
     * showing errors needs onCreate to have run.
     */
    Context context;

    /**
     * Returns true for every event, so wherever it is installed it intercepts all touches.
     */
    TouchInterceptor touchInterceptListener = new TouchInterceptor() {

        @Override
        public boolean onInterceptTouch(MotionEvent event) {

            Logger.debug(TAG, "onInterceptTouchEvent return ture");
            return true;
        }

    };

    /**
     * Likewise returns true for every event, consuming each touch it filters.
     */
    TouchFilter touchEventListener = new TouchFilter() {

        @Override
        public boolean onFilterTouch(MotionEvent event) {

            Logger.debug(TAG, "onTouchEventListener return ture");
            return true;
        }

    };


    /**
     * Created with the activity and returned by getMainHandler. Message 1 is reserved for hiding
     * the banner, and every other message goes to onHandlerMessage.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            super.handleMessage(message);
            // message 1 hides the error banner
            if (message.what == 1) {
                if (errorView != null)
                    errorView.setVisibility(View.GONE);
            } else {
                onHandlerMessage(message);
            }
        }

    };

    /**
     * Hook for subclasses' own handler messages; any what other than 1 arrives here, and the
     * default ignores it.
     */
    public void onHandlerMessage(Message message) {
        return;
    }

    InputMethodManager inputMethodManager;

    /**
     * Looks up the input method service once and caches it. Nothing happens for a null view or
     * when no input method is active.
     */
    protected void hideKeyboard(TextView et) {

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive() && et != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    et.getWindowToken(), 0);
        }

    }

    /**
     * Shared by every passport screen. Each callback first ends the loading indicator, except
     * onAccountExpired, onLoginSuccessWithType on success, and onFacebookLogin on success.
     */
    protected AccountListener loginListener = new AccountListener() {

        @Override
        public void onError(ErrorCode code) {

            if (loadingDialog != null)
                loadingDialog.endLoading();
            if (code.isSuccess()) {
                onFinishLogin();
            } else {
                // A non-success code goes to the error banner; a success code calls onFinishLogin
                // instead.
                accountErrorListener.showErrorCode(code);
            }
        }

        // Only the failure case is handled; a success code does nothing here.
        @Override
        public void onLoginSuccessWithType(ErrorCode code, AccountInfo info,
                                    LoginType accountType) {
            if (!code.isSuccess()) {
                Logger.debug(TAG, "onLoginFinished : error");
                if (loadingDialog != null)
                    loadingDialog.endLoading();
                accountErrorListener.showErrorCode(code);
            }
        }

        @Override
        public void onMessage(ErrorCode code, String message) {

            if (loadingDialog != null)
                loadingDialog.endLoading();
            onLoginError(code, message);
        }

        @Override
        public void onAccountExpired(boolean relogin) {

            // Only an expiry without relogin leaves the screen, opening the start login page with
            // request code -1 and then finishing.
            if (!relogin) {
                navigateTo(StartPage.START_LOGIN_PAGE, -1);
                finish();
            }
        }

        @Override
        public void onLoginSuccess(ErrorCode code, AccountInfo info) {

            if (loadingDialog != null)
                loadingDialog.endLoading();
            PassportBaseActivity.this.onLoginSuccess(code, info);
        }

        @Override
        public void onAccountReset() {

            if (loadingDialog != null)
                loadingDialog.endLoading();
            finish();
        }

        // On success it reports an event and records the account's mobile number, or its email
        // when the mobile number is empty, then finishes. Failure shows the banner.
        @Override
        public void onLoginWithType(ErrorCode code, AccountInfo info,
                                       LoginType accountType) {
            if (loadingDialog != null)
                loadingDialog.endLoading();
            if (code.isSuccess()) {
                Logger.debug(TAG, "onRegisterFinished : Success");
                ActionDataManager.putInt(getApplicationContext(), 82331332);
                if (!TextUtils.isEmpty(info.getMobile())) {
                    ActionDataManager.setString(getApplicationContext(), 68131222, info.getMobile());
                } else if (!TextUtils.isEmpty(info.getEmail())) {
                    ActionDataManager.setString(getApplicationContext(), 68131222, info.getEmail());
                }

                finish();
            } else {
                accountErrorListener.showErrorCode(code);
            }
        }

        @Override
        public void onFacebookLogin(ErrorCode code, AccountInfo info) {

            // On success the loading indicator is left running. statFacebookEmail receives the uid
            // as its first argument.
            if (code.isSuccess()) {
                Logger.debug(TAG, "onFacebookLogin : Success");
                ActionDataManager.putInt(getApplicationContext(), 82331338);
                if(info != null) {
                    statFacebookEmail(info.getUid(), info.getEmail());
                }
            } else {
                if (loadingDialog != null)
                    loadingDialog.endLoading();
                accountErrorListener.showErrorCode(code);
            }
        }

    };

    /**
     * Used as a failure-only callback: success codes end loading without showing anything.
     */
    protected ErrorCallback loginErrorListener = new ErrorCallback() {

        @Override
        public void onFailure(ErrorCode code) {

            if (loadingDialog != null)
                loadingDialog.endLoading();
            if (!code.isSuccess()) {
                accountErrorListener.showErrorCode(code);
            }
        }

    };

    /**
     * All three methods share one flow. The stub is inflated only while errorView is null; an
     * IllegalStateException from inflate returns without showing anything. The text is then set,
     * the banner shown, the text reported, and a hide is scheduled.
     */
    AccountErrorListener accountErrorListener = new AccountErrorListener() {
        @Override
        public void showErrorResId(int errorResId) {
            if (errorView == null && errorStub != null) {
                try {
                    errorView = errorStub.inflate();
                } catch (IllegalStateException e) {
                    return;
                }
                errorText = (TextView) errorView
                        .findViewById(R.id.user_login_error_info);
            }
            Logger.debug(TAG, "onAccountError : " + errorResId);
            errorText.setText(errorResId);
            errorView.setVisibility(View.VISIBLE);
            // The resource is resolved again so the reported value is the message text rather than
            // its id.
            String errorInfo = context.getResources().getString(errorResId);
            ActionDataManager.setString(getApplicationContext(), 68131221, errorInfo);
            // Any pending hide message is removed, so the banner disappears four seconds after
            // the latest show.
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 4000L);

        }

        @Override
        public void showErrorCode(ErrorCode errorCode) {
            if (errorView == null && errorStub != null) {
                try {
                    errorView = errorStub.inflate();
                } catch (IllegalStateException e) {
                    return;
                }
                errorText = (TextView) errorView
                        .findViewById(R.id.user_login_error_info);
            }
            Logger.debug(TAG, "onAccountError : " + errorCode.toString());
            int resId = LoginErrorMessage
                    .getMessageResId(errorCode);
            // Unregistered codes show the generic undefined-error message instead of failing.
            if (resId == -1) {
                resId = LoginErrorMessage.undefinedError.messageResId;
            }
            errorText.setText(resId);
            errorView.setVisibility(View.VISIBLE);
            String errorInfo = context.getResources().getString(resId);
            ActionDataManager.setString(getApplicationContext(), 68131221, errorInfo);
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 4000L);
        }

        @Override
        public void showErrorText(String errorText) {
            if (errorView == null && errorStub != null) {
                try {
                    errorView = errorStub.inflate();
                } catch (IllegalStateException e) {
                    return;
                }
                // Qualified with the outer class because the parameter errorText shadows the
                // field.
                PassportBaseActivity.this.errorText = (TextView) errorView
                        .findViewById(R.id.user_login_error_info);
            }
            Logger.debug(TAG, "onAccountError : " + errorText);
            PassportBaseActivity.this.errorText.setText(errorText);
            errorView.setVisibility(View.VISIBLE);
            ActionDataManager.setString(getApplicationContext(), 68131221, errorText);
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 4000L);
        }

    };


    /**
     * Empty or null text gives Other. A phone or mobile number gives Phone, an email address gives
     * Email, and anything else gives Other.
     */
    public static LoginType getAccountType(String text) {

        LoginType accountType;
        // Phone and mobile checks run before the email check, so text accepted by both kinds of
        // check is typed Phone.
        if (TextUtils.isEmpty(text))
            accountType = LoginType.Other;
        else if (DeviceUtils.isPhoneNumber(text))
            accountType = LoginType.Phone;
        else if (DeviceUtils.isMobileNumber(text))
            accountType = LoginType.Phone;
        else if (DeviceUtils.isValidEmail(text))
            accountType = LoginType.Email;
        else {
            Logger.debug(TAG, "getAccountType Error : text = " + text);
            accountType = LoginType.Other;
        }
        return accountType;
    }

    /**
     * Hook run from loginListener.onLoginSuccess after loading ends; the default does nothing.
     */
    protected void onLoginSuccess(ErrorCode code, AccountInfo info) {

        // 登录成功
    }

    /**
     * Hook run from loginListener.onMessage with the message text, after loading ends.
     */
    protected void onLoginError(ErrorCode code, String errStr) {

        // 登录失败
    }

    /**
     * Delegates to UserManager.login with this activity as the caller.
     */
    public void navigateTo(StartPage page, int requestCode) {

        UserManager.login(this, page, requestCode);
    }

    /**
     * The cast holds because userListener is initialized with this package's UserTaskListener;
     * assigning another implementation to the field would make it throw ClassCastException. The
     * name given is the activity's simple class name, and it comes back to onUserTask.
     */
    private void registerUser(String name) {

        UserTaskListener task = (UserTaskListener) userListener;
        task.setAccountName(name);
        UserManager.getInstance().addListener(task);
    }

    private void unregisterUser() {

        UserManager.getInstance().removeListener(userListener);
    }

    /**
     * Declared with the user package's interface type, but holds this package's class of the same
     * simple name, which registerUser relies on.
     */
    protected com.baidu.androidstore.user.UserTaskListener userListener = new UserTaskListener(this);

    /**
     * Hook reached through UserTaskListener.onTaskRewarded with the fetched data and the
     * registered account name.
     */
    public void onUserTask(FetchResult data, String accountName) {
    }

    /**
     * Reports the pair once for each new email. The last reported email is stored in AppConfig, so
     * calling twice with the same email reports only the first time. Empty arguments, or a null
     * context before onCreate, skip reporting.
     */
    public void statFacebookEmail(String fbEmail, String email) {
        if (!TextUtils.isEmpty(fbEmail) && !TextUtils.isEmpty(email) && context != null) {
            if (!email.equals(AppConfig.getInstance(context).getLastStatFbEmail())) {
                Logger.debug(TAG,"statFbEmail:" + fbEmail + " email:" + email);
                ActionDataManager.setString(context, 68131354,
                        fbEmail + "|" + email);
                AppConfig.getInstance(context).setLastStatFbEmail(email);
            }
        }
    }

    @Override
    protected void restartActivity() {

    }

    /**
     * context is set before the listeners are added, because their callbacks can reach code that
     * reads it.
     */
    private void initPassport() {
        context = this;

        AccountManager.getInstance().addListener(loginListener);
        registerUser(this.getClass().getSimpleName());
    }

    @Override
    public void finish() {

        super.finish();
    }

    public void onFinishLogin() {

    }

    @Override
    public Handler getMainHandler() {

        return handler;
    }

    /**
     * Toggles the soft keyboard with HIDE_NOT_ALWAYS, reusing the cached input method manager.
     */
    protected void setupMockPage() {

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initPassport();
    }

    /**
     * Cancels a pending hide, hides and drops the banner, then removes both listeners added in
     * initPassport and the accountLoginKey entry. A later show would inflate the stub again only
     * if errorStub is still set.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        handler.removeMessages(1);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        errorView = null;
        AccountManager.getInstance().removeListener(loginListener);
        unregisterUser();
        LoginListenerRegistry.getInstance(this).unregisterKey(
                LoginListenerRegistry.accountLoginKey);
    }

}
