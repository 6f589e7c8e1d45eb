/*
 * Contract between a password-recovery screen and its host: init supplies the activity, root view
 * and Handler, handleMessage receives that Handler's messages, and the setters install error and
 * loading display.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public interface ForgetPwdView {
    public void init(Activity context, View rootView, Handler handler);

    public void onStart();

    public void onStop();

    public void handleMessage(Message msg);

    public void setErrorCallback(AccountErrorListener callback);

    public void setLoadingController(LoadingIndicator loadingViewController);

    public void onVisibilityChanged(boolean visible);
}
