/*
 * Shows a change-password form and sends the user's old and new password to the account manager.
 * onCreate inflates the layout, sets navigation mode and title, attaches the view, then initViews
 * wires the loading overlay, error stub and confirm button and looks up the three edit boxes.
 * Tapping confirm runs initPassport, which checks the fields in a fixed order and reports the
 * first problem through the inherited error listener. Only when every check passes does it show
 * the committing indicator and call AccountManager.updatePassword. onFinishLogin closes the
 * activity.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.baidu.androidstore.widget.EditBoxGroupView;

public class UserAccountChangePasswordActivity extends PassportBaseActivity {

    /**
     * Old, new and repeated-new password boxes; they stay null if initViews gets a null view, and
     * initPassport then reports ErrorCode.UNDEFINED.
     */
    private EditBoxGroupView oldPwdEdit;

    private EditBoxGroupView newPwdEdit;

    private EditBoxGroupView resetPwdEdit;

    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; addContentView on the base class attaches it to the screen.
        View contentView = layoutInflater.inflate(R.layout.user_account_change_pwd, null);

        setNavigationMode(3);

        addContentView(contentView);

        setNavigationTitle(R.string.user_account_change_pwd_title);

        initViews(contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAccountChangePasswordActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    @Override
    public void onFinishLogin() {
        finish();
    }

    private void initViews(View contentView) {

        // With a null view nothing is bound, so the confirm button never gets a listener and the
        // edit box fields stay null.
        if (contentView != null) {
            // Construct Passport View Controller
            loadingDialog = new LoadingIndicator(handler);

            frameLayout = (CustomFrameLayout) contentView.findViewById(R.id.fl_account_loading);
            frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
            frameLayout.setOnTouchEventListener(touchEventListener);
            // The loading indicator draws into this frame layout, whose touch listeners come from
            // the base class.
            loadingDialog.bindViews(frameLayout);

            // Kept in the inherited errorStub field rather than inflated here.
            errorStub = (ViewStub) contentView.findViewById(R.id.user_error_info_tip);

            confirmButton = (Button) contentView.findViewById(R.id.btn_change_pwd_confirm);
            confirmButton.setOnClickListener(confirmClickListener);

            // edittext init
            oldPwdEdit = (EditBoxGroupView) contentView.findViewById(R.id.user_change_pwd_set_oldpwd);
            newPwdEdit = (EditBoxGroupView) contentView.findViewById(R.id.user_change_pwd_set_newpwd);
            resetPwdEdit = (EditBoxGroupView) contentView.findViewById(R.id.user_change_pwd_reset_newpwd);
        }
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is attached only to the confirm button, but the id check keeps it inert
            // if it is reused on another view.
            if (v.getId() != R.id.btn_change_pwd_confirm) {
                return;
            }

            initPassport();
        }
    };

    /**
     * Checks run in this order: views present, old password, new password, repeated password, then
     * new equals repeated. TextUtils.isEmpty treats null and "" alike. For example new "abc1" with
     * repeat "abc2" passes every emptiness check, reaches the equality test and shows
     * PASSWORD_MISMATCH without sending anything.
     */
    final void initPassport() {
        if (oldPwdEdit == null || newPwdEdit == null || resetPwdEdit == null) {
            Logger.d(TAG, "onClickConfirm : changePwdNewEdit or changePwdRestEdit is null");
            accountErrorListener.showErrorCode(ErrorCode.UNDEFINED);
        } else {
            String editOldPwd = oldPwdEdit.getEditText();
            if (TextUtils.isEmpty(editOldPwd)) {
                Logger.d(TAG, "onClickConfirm : new pwd is null");
                accountErrorListener.showErrorCode(ErrorCode.NEW_PASSWORD_EMPTY);
            } else {
                String editNewPwd = newPwdEdit.getEditText();
                if (TextUtils.isEmpty(editNewPwd)) {
                    Logger.d(TAG, "onClickConfirm : new pwd is null");
                    accountErrorListener.showErrorCode(ErrorCode.NEW_PASSWORD_EMPTY);
                } else { 
                    String resetPassword = resetPwdEdit.getEditText();
                    if (TextUtils.isEmpty(resetPassword)) {
                        Logger.d(TAG, "onClickConfirm : resetPwd pwd is null");
                        accountErrorListener.showErrorCode(ErrorCode.NEW_PASSWORD_EMPTY);
                    } else if (!editNewPwd.equals(resetPassword)) {
                            Logger.d(TAG, "onClickConfirm : newPwd and resetPwd isn't equal");
                            accountErrorListener.showErrorCode(ErrorCode.PASSWORD_MISMATCH);
                    } else {
                        if (loadingDialog != null) {
                            String loadText = getResources().getString(
                                    R.string.user_account_committing_text);
                            // Falls back to a literal label when the string resource resolves to
                            // empty.
                            if (TextUtils.isEmpty(loadText)) {
                                loadText = "committing...";
                            }
                            loadingDialog.setText(loadText);
                            loadingDialog.startLoading();
                        } else {
                            Logger.d(TAG, "onRegister : loadingViewController is null");
                        }
                        // change pwd function
                        AccountManager am =  AccountManager.getInstance();
                        // The request starts after the indicator is shown; its outcome is not
                        // handled in this method.
                        am.updatePassword(editOldPwd, editNewPwd);
                    }
                }
            }
        }
    }
}
