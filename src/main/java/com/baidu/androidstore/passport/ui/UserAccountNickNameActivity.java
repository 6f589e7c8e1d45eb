/*
 * Lets the user edit the nickname. onCreate fills the field from UserManager's ext info. onClick
 * builds a new UserExtInfo under the same name with the trimmed nickname and commits it while a
 * loading indicator runs. onUserTask then closes the screen when the commit succeeds, or shows an
 * error.
 */
package com.baidu.androidstore.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.baidu.androidstore.R;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.widget.CustomFrameLayout;

/**
 * Nickname editor, started for result by UserAccountInfoActivity (request 4). The new nickname is
 * committed as ext info; the screen closes once the commit succeeds, and the caller then shows
 * the nickname UserManager holds.
 */
public class UserAccountNickNameActivity extends PassportBaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.user_account_nickname, null);
        setNavigationMode(3);
        addContentView(contentView);
        setNavigationTitle(R.string.user_account_txt);

        // loadingDialog, frameLayout and errorStub are base-activity fields. They are set here,
        // before the confirm listener that uses them is registered.
        loadingDialog = new LoadingIndicator(handler);
        frameLayout = (CustomFrameLayout) contentView.findViewById(R.id.fl_account_loading);
        loadingDialog.bindViews(frameLayout);
        errorStub = (ViewStub) contentView.findViewById(R.id.user_error_info_tip);
        nicknameEdit = (EditText) contentView.findViewById(R.id.et_nickname_edit);
        UserExtInfo extInfo = UserManager.getInstance().getExtInfo();
        // Ext info may not be loaded yet. The field then starts empty, and every confirm is
        // rejected while it stays null.
        if (extInfo != null) {
            nicknameEdit.setText(extInfo.getNickname());
        }
        contentView.findViewById(R.id.btn_nickname_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a nickname of only spaces counts as empty.
        String nickname = nicknameEdit.getText().toString().trim();
        UserExtInfo extInfo = UserManager.getInstance().getExtInfo();
        if (TextUtils.isEmpty(nickname) || extInfo == null) {
            accountErrorListener.showErrorResId(R.string.login_error_update_account_info_failed);
            return;
        }
        // Only the name and the new nickname are set; other fields stay as the UserExtInfo
        // constructor leaves them.
        UserExtInfo newExtInfo = new UserExtInfo(extInfo.getName());
        newExtInfo.setNickname(nickname);
        loadingDialog.setText(getString(R.string.user_account_committing_text));
        loadingDialog.startLoading();
        // The outcome of the commit comes back later, through onUserTask.
        UserManager.getInstance().commitExtInfo(newExtInfo);
    }

    @Override
    public void onUserTask(FetchResult data, String accountName) {
        // Results of any request other than COMMIT are ignored, and accountName is not checked.
        if (data.type != RequestType.COMMIT) {
            return;
        }
        if (data.status == ResultCode.SUCCESS) {
            finish();
        } else {
            accountErrorListener.showErrorResId(R.string.login_error_update_account_info_failed);
        }
    }
}
