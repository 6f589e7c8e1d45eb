/*
 * Hosts the forgotten-password screen and hands its logic to a ForgetPwdController. onCreate
 * inflates the layout, sets navigation mode and title, attaches the view, then initPassport binds
 * the loading overlay, builds the controller with this activity, the content view and the shared
 * handler, and gives it the loading indicator and error listener. Messages reaching
 * onHandlerMessage are forwarded to that controller.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.CustomFrameLayout;

public class UserForgetPwdActivity extends PassportBaseActivity {

    /**
     * Declared as the ForgetPwdView type but filled with a ForgetPwdController; null until
     * initPassport runs.
     */
    private ForgetPwdView forgetPwdPresenter;

    private View contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = layoutInflater.inflate(R.layout.user_forget_pwd_layout, null);

        setNavigationMode(3);

        setNavigationTitle(R.string.login_forget_pwd);

        addContentView(contentView);

        initPassport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserForgetPwdActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    private void initPassport() {
        // Construct Passport View Controller
        loadingDialog = new LoadingIndicator(handler);

        frameLayout = (CustomFrameLayout) contentView.findViewById(R.id.fl_account_loading);
        frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
        frameLayout.setOnTouchEventListener(touchEventListener);
        loadingDialog.bindViews(frameLayout);
        
        // The null check means the controller is built and configured only once, even if
        // initPassport runs again.
        if (forgetPwdPresenter == null) {
            forgetPwdPresenter = new ForgetPwdController();
            forgetPwdPresenter.init(UserForgetPwdActivity.this, contentView, handler);
            forgetPwdPresenter.setLoadingController(loadingDialog);
            forgetPwdPresenter.setErrorCallback(accountErrorListener);
        }

        errorStub = (ViewStub) contentView.findViewById(R.id.user_error_info_tip);
        
    }
    /**
     * Overridden with an empty body, so this activity does nothing for it.
     */
    @Override
    protected void restartActivity() {
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Messages that arrive before the controller exists are dropped.
        if (forgetPwdPresenter != null) {
            forgetPwdPresenter.handleMessage(msg);
        }
    }
}
