/*
 * Runs the login form. It binds the username and password boxes, the remember-password checkbox,
 * and the login, forgot-password and Facebook buttons found under a given root view, and turns
 * taps on them into AccountManager calls. init must run first, because the click, focus and
 * visibility methods read the views and activity it stores; the host supplies the error listener
 * and loading indicator through the setters. One shared click listener dispatches by view id,
 * while a touch listener records the last touched field so onStop can give focus back to it.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.EditBoxGroupView;
import com.baidu.androidstore.widget.OnEditTextChangeListener;

/**
 * This class contains the logical code of login view.
 */
public class UserLoginPageControl implements ForgetPwdView {

    /**
     * The tag comes from PassportBaseActivity's simple name, so this control's log lines appear
     * under that name.
     */
    static final String TAG = PassportBaseActivity.class.getSimpleName();

    EditBoxGroupView userNameView;
    EditBoxGroupView passwordView;
    InputMethodManager inputMethodManager;

    // loading view
    private LoadingIndicator loadingController;

    private AccountErrorListener loginListener;

    Activity activity;

    // handler use the start page
    private Handler handler;
    // The root view of the login page
    private View rootView;

    /**
     * Passed to AccountManager on both the password and Facebook paths. toggleRemember flips it
     * and swaps the checkbox icon to match.
     */
    private boolean rememberChecked = true;

    /**
     * 1 stands for the username field and 2 for the password field; restoreFocus reads it. It
     * starts at 1, so the username field gets focus when neither field has been tapped.
     */
    int focusedIndex = 1;

    /**
     * Wired in init to the right-hand icon of the username box; a tap empties both fields.
     */
    private View.OnClickListener clearAccountListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clearAccount();
        }
    };

    // The remember password checkbox
    private TextView rememberCheckBox;

    /**
     * Shared by four views and dispatched by view id. The forgot-password branch passes a fixed
     * action id to ActionDataManager before it opens the forgot-password screen.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_forget_password) {
                Logger.debug(TAG, "onClick Forget PassWord");
                ActionDataManager.putInt(activity, 82331327);
                UserForgetPwdActivity.start(activity);
            } else if (v.getId() == R.id.btn_login) {
                login();
            } else if (v.getId() == R.id.tv_remember_checkbox) {
                toggleRemember();
            } else if (v.getId() == R.id.btn_facebook_login) {
                facebookLogin();
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Only a finished tap (ACTION_UP) updates the index. Returning false leaves the event
            // unconsumed, so the EditText still handles the touch and takes focus itself.
            if (action == MotionEvent.ACTION_UP) {
                if (v == userNameView.getEditTextView()) {
                    focusedIndex = 1;
                } else if (v == passwordView.getEditTextView()) {
                    focusedIndex = 2;
                }
            }
            return false;
        }
    };

    private void hideKeyboard(TextView view) {
        // The input method manager is fetched from the activity on first use, so init must already
        // have stored the activity.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }

    private void restoreFocus() {
        // The other field loses focus first. setFocusable(true) comes before requestFocus because
        // a view that is not focusable cannot take focus. Any index other than 1 or 2 leaves focus
        // unchanged.
        switch (focusedIndex) {
        case 1:
            passwordView.getEditTextView().clearFocus();
            userNameView.getEditTextView().setFocusable(true);
            userNameView.getEditTextView().requestFocus();
            break;
        case 2:
            userNameView.getEditTextView().clearFocus();
            passwordView.getEditTextView().setFocusable(true);
            passwordView.getEditTextView().requestFocus();

            break;
        }
    }

    final void login() {
        // The action id is recorded before validation, so a tap is counted even when a field is
        // empty.
        ActionDataManager.putInt(activity, 82331333);
        String userName = userNameView.getEditText();
        String password = passwordView.getEditText();
        // With a listener set, the username is checked before the password. If both are empty,
        // only PHONE_EMPTY is shown, and the method returns before hiding the keyboard or sending
        // any request.
        if (TextUtils.isEmpty(userName) && loginListener != null) {
            Logger.debug(TAG, "onClickLoginBtn : Phone Empty");
            loginListener.showErrorCode(ErrorCode.PHONE_EMPTY);
            return;
        }
        if (TextUtils.isEmpty(password) && loginListener != null) {
            Logger.debug(TAG, "onClickLoginBtn : PassWord Empty");
            loginListener.showErrorCode(ErrorCode.PASSWORD_EMPTY);
            return;
        }
        hideKeyboard(passwordView.getEditTextView());

        // The indicator is optional. Without one the request is still sent, and only a debug line
        // notes that nothing is shown.
        if (loadingController != null) {
            String loginingPrompt = activity.getResources().getString(
                    R.string.user_login_logining_text);
            loadingController.setText(loginingPrompt);
            loadingController.startLoading();
        } else {
            Logger.debug(TAG,
                    "onClickLoginBtn : loadingViewController is null");
        }
        // The account type comes from the raw text. Only a phone-type name is normalized; other
        // types go to AccountManager as typed.
        LoginType loginType = PassportBaseActivity.getAccountType(userName);
        if (loginType == LoginType.Phone) {
            userName = DeviceUtils.normalizePhone(userName);
        }
        AccountManager.getInstance().login(userName, password, rememberChecked, loginType);
    }

    final void toggleRemember() {
        ActionDataManager.putInt(activity, 82331328);
        Drawable drawable;
        // The icon is picked for the new state before the flag flips. Starting from true, the
        // unselect icon is shown and rememberChecked becomes false; a second tap restores the
        // selected icon and true.
        if (rememberChecked) {
            drawable = activity.getResources().getDrawable(
                    R.drawable.login_checkbox_unselect);
        } else {
            drawable = activity.getResources().getDrawable(
                    R.drawable.login_checkbox_selected);
        }
        // set indicator image bounds
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // setCompoundDrawables draws with the bounds already on the drawable, which is why they
        // are set to its minimum size first. The icon goes on the left.
        rememberCheckBox.setCompoundDrawables(drawable, null, null, null);
        rememberChecked = !rememberChecked;
    }
    
    final void facebookLogin() {
        // No field is checked here. Only the loading prompt is shown, then the activity and the
        // remember flag go to the Facebook login.
        ActionDataManager.putInt(activity, 82331337);
        if (loadingController != null) {
            String loginingPrompt = activity.getResources().getString(
                    R.string.user_login_logining_text);
            loadingController.setText(loginingPrompt);
            loadingController.startLoading();
        } else {
            Logger.debug(TAG, "onClickFacebookLogin : loadingViewController is null");
        }
        
        AccountManager.getInstance().loginWithFacebook(activity, rememberChecked);
    }

    final void clearAccount() {
        Logger.debug(TAG, "onClickClearUserAccount");
        // The null checks let this run before init without throwing.
        if (userNameView != null) {
            userNameView.getEditTextView().setText("");
        }
        if (passwordView != null) {
            passwordView.getEditTextView().setText("");
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void init(Activity context, View rootView, Handler handler) {
        // All later lookups are relative to rootView, so it must be the inflated login layout.
        // Calling init again on a new view rebinds every field and listener to that view.
        this.activity = context;
        this.handler = handler;
        this.rootView = rootView;
        userNameView = (EditBoxGroupView) this.rootView
                .findViewById(R.id.user_login_user_name);
        passwordView = (EditBoxGroupView) this.rootView
                .findViewById(R.id.user_login_user_pwd);
        userNameView.setRightIconClickListener(clearAccountListener);
        // Set OnTouchListener on username view to track focus on username edit
        // text view
        userNameView.getEditTextView().setOnTouchListener(touchListener);
        // Set OnTouchListener on password view to track focus on password edit
        // text view
        passwordView.getEditTextView().setOnTouchListener(touchListener);
        loginButton = (Button) this.rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(buttonClickListener);
        forgetPasswordView = (TextView) this.rootView
                .findViewById(R.id.tv_forget_password);
        String forgetPassword = activity.getResources().getString(
                R.string.login_forget_pwd);
        // Wrapping the text in <u> makes Html.fromHtml render the forgot-password label
        // underlined.
        forgetPasswordView.setText(Html.fromHtml("<u>" + forgetPassword
                + "</u>"));
        forgetPasswordView.setOnClickListener(buttonClickListener);
        // One watcher serves both boxes, each registered with its own id so the callbacks can tell
        // the fields apart. Its handlers do nothing.
        userNameView.setTextListener(textWatcher, R.id.user_login_user_name);
        passwordView.setTextListener(textWatcher, R.id.user_login_user_pwd);
        rememberCheckBox = (TextView) this.rootView
                .findViewById(R.id.tv_remember_checkbox);
        rememberCheckBox.setOnClickListener(buttonClickListener);
        
        facebookButton = (ImageButton) this.rootView.findViewById(R.id.btn_facebook_login);
        facebookButton.setOnClickListener(buttonClickListener);
    }

    /**
     * These three are assigned only in init.
     */
    private Button loginButton;
    private TextView forgetPasswordView;
    private ImageButton facebookButton;
    
    /**
     * The login page acts on no message.
     */
    @Override
    public void handleMessage(Message message) {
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
        public void onTextChanged(int id, CharSequence s, int start, int before,
                int count) {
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
        Logger.debug(TAG, "UserLoginPageControl show : " + visibility);
        // The keyboard is hidden whether the page is being shown or hidden. A hidden page uses
        // GONE, so it takes no layout space.
        hideKeyboard(userNameView.getEditTextView());
        rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
       // The fragment calls this from onLoginPageShown to return focus to the last tapped field.
       restoreFocus();
    }
}
