/*
 * Shows and edits the signed-in user's account page: the masked phone or email, avatar, nickname,
 * gender, birthday, interests, profession and address, plus buttons to change the password and log
 * out. onCreate reads the cached AccountInfo and UserExtInfo, fills the views, and asks
 * AccountManager and UserManager to refresh them. Later results come back through onLoginSuccess,
 * onLoginError (avatar upload) and onUserTask (extended info fetch or commit), and each of these
 * redraws the views. Gender, birthday and profession edits change the text at once, then commit a
 * UserExtInfo that carries only that field; a failed commit puts the cached values back. A new
 * avatar goes through a chain of activity results: capture or pick (request 1 or 2), then crop
 * (request 3), then a JPEG is saved and uploaded.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.CustomFrameLayout;
import android.widget.DatePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 用户账户信息界面
 */
public class UserAccountInfoActivity extends PassportBaseActivity {

    /* 头像文件名 */
    private final String albumFileName = "accountAlbum";
    /**
     * Base name of the stored avatar JPEG, used only when the account has no uid. albumFileName is
     * the temporary capture file that feeds the crop step.
     */
    private final String avatarFileName = "accountAvatar";
    /**
     * Account from AccountManager, read in onCreate and replaced in onLoginSuccess; it supplies
     * the portrait URL, the uid for the avatar file name, and a fallback gender.
     */
    private AccountInfo accountInfo;

    /**
     * Cached extended profile from UserManager. The save methods never reassign it, so after a
     * failed commit it still holds the values to roll back to.
     */
    private UserExtInfo userExtInfo;

    // User account info data
    private File avatarFile;

    /**
     * Avatar JPEG path, worked out once by getAvatarStoragePath and reused after that; it stays
     * null or empty until a storage directory can be made.
     */
    private String avatarPath;
    private boolean isBusy = false;
    /**
     * True when AccountManager reports a saved login. initViews then disables avatar and gender
     * editing and hides password change.
     */
    private boolean isReadOnly = false;

    // User account list
    private View accountInfoRow;

    private TextView accountInfoText;
    private CircleImageView avatarView;
    private View nicknameRow;
    private TextView nicknameText;
    private EditText nicknameEdit;
    private View genderRow;
    TextView genderText;
    Dialog genderDialog;
    Dialog avatarDialog;
    Dialog logoutDialog;
    private Dialog birthdayDialog;
    Dialog professionDialog;
    private View addressRow;
    private TextView changePwdText;
    private TextView birthdayText;
    /**
     * Date chosen in the birthday picker. The month is zero-based, as in Calendar and DatePicker,
     * and formatBirthday relies on that.
     */
    int birthYear;
    int birthMonth;

    int birthDay;

    private View interestRow;
    private TextView interestText;
    private View professionRow;
    TextView professionText;

    /**
     * Sends every row and button click to its handler by view id. Ids that are not listed do
     * nothing, including the account info row, which has this listener attached.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_user_avatar) {
                showAvatarDialog();
            } else if (v.getId() == R.id.rl_user_info_nickname) {
                openNicknameEditor();
            } else if (v.getId() == R.id.rl_user_info_gender) {
                showGenderDialog();
            } else if (v.getId() == R.id.rl_user_info_address) {
                openAddressPage();
            } else if (v.getId() == R.id.tv_change_pwd) {
                openChangePasswordPage();
            } else if (v.getId() == R.id.btn_login_out) {
                showLogoutDialog();
            } else if (v.getId() == R.id.rl_user_info_birthday) {
                showBirthdayDialog();
            } else if (v.getId() == R.id.rl_user_info_interest) {
                openInterestPage();
            } else if (v.getId() == R.id.rl_user_info_profession) {
                showProfessionDialog();
            }
        }
    };

    /**
     * Closes the avatar chooser before starting the next activity, so the dialog is not left open
     * behind it. The picture button calls openCamera (request 2) and the album button calls
     * openAlbum (request 1).
     */
    private View.OnClickListener avatarDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (avatarDialog != null) {
                avatarDialog.dismiss();
            }
            if (v.getId() == R.id.btn_avatar_picture) {
                openCamera();
            } else if (v.getId() == R.id.btn_avatar_album) {
                openAlbum();
            }
        }
    };

    /**
     * Both buttons close the dialog. Only the confirm button goes on to log out; cancel just
     * dismisses.
     */
    private View.OnClickListener logoutDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }
            if (v.getId() == R.id.btn_confirm_cancel) {

            } else if (v.getId() == R.id.btn_confirm_ok) {
                logout();
            }
        }
    };

    /**
     * Profession codes 1 to 4 match the cases in updateProfessionView. The label changes right
     * away, and saveProfession commits only if the code differs from the cached one.
     */
    private View.OnClickListener professionDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_profession_student) {
                professionText.setText(R.string.user_account_choose_profession_student);
                saveProfession(1);
            } else if (v.getId() == R.id.btn_profession_officework) {
                professionText.setText(R.string.user_account_choose_profession_officework);
                saveProfession(2);
            } else if (v.getId() == R.id.btn_profession_merchant) {
                professionText.setText(R.string.user_account_choose_profession_merchant);
                saveProfession(3);
            } else if (v.getId() == R.id.btn_profession_freelance) {
                professionText.setText(R.string.user_account_choose_profession_freelance);
                saveProfession(4);
            }
            if (professionDialog != null) {
                professionDialog.dismiss();
            }
        }
    };

    /**
     * Copies the picker date into the birth fields on every change, so saveBirthday reads the last
     * date shown without querying the picker.
     */
    private DatePicker.OnDateChangedListener birthdayChangeListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
            if (picker == null) {
                Logger.d(TAG, "onDateChange Fail view is null");
            } else {
                Logger.d(TAG, "onSaveBirthDay Year = " + birthYear + " Month = "
                        + birthMonth + " day = " + birthDay);
                Logger.d(TAG, "onSaveBirthDay Year = " + picker.getYear() + " Month = "
                        + picker.getMonth() + " day = " + picker.getDayOfMonth());
                birthYear = picker.getYear();
                birthMonth = picker.getMonth();
                birthDay = picker.getDayOfMonth();
            }

        }
    };
    /**
     * Only the confirm button saves. saveBirthday also closes the dialog and drops it, so the next
     * open builds a new picker.
     */
    private View.OnClickListener birthdayDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_choose_birthday) {
                saveBirthday();
            }
        }
    };

    /**
     * Codes 1 (male) and 2 (female) match showGenderText and onSaveGenderResult. Other ids only
     * close the dialog.
     */
    private View.OnClickListener genderDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_gender_male) {
                genderText.setText(R.string.user_account_choose_gender_male);
                saveGender(1);
            } else if (v.getId() == R.id.btn_gender_female) {
                genderText.setText(R.string.user_account_choose_gender_female);
                saveGender(2);
            }
            if (genderDialog != null) {
                genderDialog.dismiss();
            }
        }
    };

    /**
     * Sends capture output to a newly cleared temp file with request code 1; onActivityResult then
     * crops that file. If createAvatarFile returned null, the crop is skipped.
     */
    void openAlbum() {
        UiUtils2.startImageCapture(this, createAvatarFile(), 1);
    }

    /**
     * 检测头像储存的文件名
     *
     * @return 返回文件名
     */
    private String getAvatarStoragePath() {
        // Built only on the first call, then cached. Example: uid "" gives "accountAvatar.jpg" in
        // the download dir; otherwise the name is DeviceUtils.getCacheFileName(uid) plus ".jpg".
        if (TextUtils.isEmpty(avatarPath)) {
            String uid = "";
            if (accountInfo != null) {
                uid = accountInfo.getUid();
            }

            String fileName = TextUtils.isEmpty(uid) ? avatarFileName : DeviceUtils.getCacheFileName(uid);
            fileName += ".jpg";

            File dir = DeviceUtils.getDownloadDir();
            // Both failure paths return "" without caching anything, so the next call tries again;
            // saveAvatarBitmap treats "" as nowhere to save.
            if (dir == null) {
                Logger.d(TAG, "getStorageFileName Create Directory fail");
                return "";
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Logger.d(TAG, "getStorageFileName Create Directory fail");
                return "";
            }

            avatarPath = dir + "/" + fileName;
        }

        Logger.d(TAG, "getStorageFileName = " + avatarPath);
        return avatarPath;
    }

    /*
    创建临时文件存放从相册中获取的头像
     */
    private File createAvatarFile() {
        // Returns null if building the file throws; request 1 then skips the crop step.
        try {
            // Fixed name, so each capture reuses one file. An old copy is deleted so a cancelled
            // capture cannot leave a stale image to be cropped.
            avatarFile = new File(DeviceUtils.getDownloadDir(), albumFileName + ".jpg");
            Logger.d(TAG, "onCreateAvatarFile : " + avatarPath);

            if (avatarFile.exists()) {
                avatarFile.delete();
            }
        } catch (Exception e) {
            avatarFile = null;
        }
        return avatarFile;
    }

    /*
     * 重新设置用户头像，当头像上传错误时调用
     */
    private void rollbackAvatar() {
        // Puts back the portrait URL from the account after a failed upload, replacing the locally
        // cropped bitmap that handleIntent had shown.
        if (avatarView != null && accountInfo != null && !TextUtils.isEmpty(accountInfo.getPortrait())) {
            Logger.d(TAG, "rollBackAvatar");
            avatarView.setImageUrl(accountInfo.getPortrait());
        }
    }

    void openNicknameEditor() {
        // Logs a fixed action id, then opens the nickname editor with request 4, which
        // onActivityResult handles.
        ActionDataManager.putInt(getApplicationContext(), 82331325);
        Intent intent = new Intent(this, UserAccountNickNameActivity.class);
        startActivityForResult(intent, 4);
    }

    void showGenderDialog() {

        // Dialogs are made on first use and then reused; the gender label is kept up to date by
        // the listener, not by rebuilding the dialog.
        if (genderDialog == null) {
            genderDialog = UiUtils2.createGenderDialog(this, 0, genderDialogListener);
        }

        genderDialog.show();
    }

    void showProfessionDialog() {
        ActionDataManager.putInt(getApplicationContext(), 82331390);
        if (professionDialog == null) {
            professionDialog = UiUtils2.createProfessionDialog(this, 0, professionDialogListener);
        }
        professionDialog.show();
    }

    void showBirthdayDialog() {
        Logger.d(TAG, "onClickChangeBirthday");
        try {
            // The picker is seeded with today only when a new dialog is made. Because saveBirthday
            // sets the dialog to null, each open after a save starts from today again, not from
            // the stored birthday.
            if (birthdayDialog == null) {
                Calendar c = Calendar.getInstance();
                birthYear = c.get(Calendar.YEAR);
                birthMonth = c.get(Calendar.MONTH);
                birthDay = c.get(Calendar.DAY_OF_MONTH);

                birthdayDialog = UiUtils2.createBirthdayDialog(this, 0, birthdayDialogListener, birthdayChangeListener);
            }

            Logger.d(TAG, "onClickChangeBirthday dialog show");
            birthdayDialog.show();
        } catch (Exception ex) {
            // If the dialog could not be built or shown, it is dropped so the next tap tries to
            // build it again.
            birthdayDialog = null;
            Logger.d(TAG, "onClickChangeBirthday create dialog crash " + ex.getMessage());
        }
    }

    void openInterestPage() {
        ActionDataManager.putInt(getApplicationContext(), 82331391);
        UserInterestInfoActivity.start(this);
    }

    void openAddressPage() {
        ActionDataManager.putInt(getApplicationContext(), 82331320);
        UserAccountAddressActivity.start(this);
    }

    void openChangePasswordPage() {
        ActionDataManager.putInt(getApplicationContext(), 82331334);
        UserAccountChangePasswordActivity.start(this);
    }

    void showLogoutDialog() {
        ActionDataManager.putInt(getApplicationContext(), 82331335);
        if (null == logoutDialog) {
            logoutDialog = UiUtils2.createConfirmDialog(this, 0, R.layout.dialog_loginout_confirm, logoutDialogListener);
        }
        logoutDialog.show();
    }

    void logout() {
        ActionDataManager.putInt(getApplicationContext(), 82331336);
        // loadingDialog is made in initViews. If it is missing, logout still goes ahead, only
        // without the spinner.
        if (loadingDialog != null) {
            loadingDialog.setText("Loading");
            loadingDialog.startLoading();
        } else {
            Logger.d(TAG, "onRegister : loadingViewController is null");
        }

        try {
            AccountManager.getInstance().logout();
        } catch (Exception e) {
            Logger.d(TAG, "onClickLoginOut : crash!!!");
            if (loadingDialog != null)
                loadingDialog.endLoading();
        }
    }

    /*
    启动用户编辑个人信息页面
     */
    public static void launch(Context context) {
        IntentLauncher.startIntent(context, new Intent(context, UserAccountInfoActivity.class));
    }

    /*
    选取头像后，处理intent中的数据.即是修改用户头像
     */
    private void handleIntent(Intent intent) {
        Bitmap bitmap = null;
        Logger.d(TAG, "setAvatarToView");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Reads the cropped image from the "data" extra. If the bundle is missing, bitmap
            // stays null, the view is not changed, and nothing is written.
            bitmap = bundle.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            avatarView.setImageDrawable(drawable);
        }

        // The capture temp file is no longer needed once the crop has produced a bitmap.
        if (avatarFile != null && avatarFile.exists()) {
            avatarFile.delete();
        }
        try {
            // Only an IOException stops the upload. A null bitmap or an unwritable directory just
            // means no file, and registerUser returns early when avatarPath is still empty.
            saveAvatarBitmap(bitmap);
        } catch (IOException e) {
            return;
        }

        registerUser(avatarPath);
    }

    private void bindAccountInfo(final AccountInfo account) {

        // Sets the nickname only when it is non-empty, so a missing value never clears text that
        // is already shown. Gender comes from getGenderValue, which combines both sources.
        if (account == null) {
            Logger.d(TAG, "onSetUIAccountInfo failed account is null");
            return;
        }

        // With no cached userExtInfo the nickname is treated as empty.
        String nickName = userExtInfo != null ? userExtInfo.getNickname() : null;
        if (!TextUtils.isEmpty(nickName) && nicknameText != null && nicknameEdit != null) {
            nicknameEdit.setText(nickName);
            nicknameText.setText(nickName);
        }

        showAccountName(account);

        if (avatarView != null && !TextUtils.isEmpty(account.getPortrait())) {
            avatarView.setImageUrl(account.getPortrait());
        }

        showGenderText(getGenderValue());
    }

    private boolean saveAvatarBitmap(Bitmap bitmap) throws IOException {
        boolean saved = false;
        if (bitmap != null) {
            // Deletes and recreates the file so that no leftover bytes from an older, larger
            // avatar remain. Quality 100 is the highest JPEG setting.
            String storePath = getAvatarStoragePath();
            if (!TextUtils.isEmpty(storePath)) {
                File file = new File(storePath);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } catch (Exception e) {
                    return saved;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reached only after the compress, flush and close steps all finish without
                // throwing.
                saved = true;
            }
        }
        return saved;
    }

    private boolean onSaveProfessionResult(UserExtInfo userExtInfo, boolean isSuccess) {
        // On failure the label is redrawn from the cached profession, which undoes the optimistic
        // change made in professionDialogListener.
        if (!isSuccess) {
            updateProfessionView();
            accountErrorListener.showErrorResId(R.string.login_error_update_gender_failed);
            Logger.d(TAG, "onSavaProfessionSuccess : Failed");
        } else {
            Logger.d(TAG, "onSavaProfessionSuccess : Success");
        }

        return isSuccess;
    }

    private void initViews(View rootView) {
        // Must run before the rows are wired, because the read-only flag decides which rows get
        // click listeners.
        isReadOnly = AccountManager.getInstance().isSavedLogin();
        // The loading indicator uses the inherited handler and sits over fl_account_loading; the
        // touch listeners attached here are fields of the base class.
        loadingDialog = new LoadingIndicator(handler);
        frameLayout = (CustomFrameLayout) rootView.findViewById(R.id.fl_account_loading);
        frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
        frameLayout.setOnTouchEventListener(touchEventListener);
        loadingDialog.bindViews(frameLayout);

        errorStub = (ViewStub) rootView
                .findViewById(R.id.user_error_info_tip);

        // init account info row
        accountInfoRow = rootView.findViewById(R.id.rl_account_info);
        accountInfoRow.setOnClickListener(rowClickListener);

        accountInfoText = (TextView) rootView
                .findViewById(R.id.tv_account_info);
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_user_avatar);

        // Draws from cached data first so the page is not empty while the refresh started by
        // unregisterUser is still running.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getPortrait())) {
            avatarView.setImageUrl(accountInfo.getPortrait());
        }
        if (isReadOnly) {
            avatarView.setClickable(false);
        } else {
            avatarView.setOnClickListener(rowClickListener);
        }
        nicknameRow = rootView.findViewById(R.id.rl_user_info_nickname);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_user_nick_name_content);
        nicknameEdit = (EditText) rootView.findViewById(R.id.et_user_nick_name);
        nicknameRow.setOnClickListener(rowClickListener);

        if (userExtInfo != null) {
            String nickName = userExtInfo.getNickname();
            nicknameEdit.setText(nickName);
            nicknameText.setText(nickName);
        }
        genderRow = rootView.findViewById(R.id.rl_user_info_gender);
        genderText = (TextView) rootView.findViewById(R.id.tv_user_gender_content);

        if (isReadOnly) {
            genderRow.setClickable(false);
        } else {
            genderRow.setOnClickListener(rowClickListener);
        }

        // init user address row
        addressRow = rootView.findViewById(R.id.rl_user_info_address);
        addressRow.setOnClickListener(rowClickListener);

        // init change password view
        changePwdText = (TextView) rootView.findViewById(R.id.tv_change_pwd);
        // Read-only mode turns off and hides password change, and turns off the avatar and gender
        // rows. Nickname, address, birthday, interest and profession rows stay clickable.
        if (isReadOnly) {
            changePwdText.setClickable(false);
        } else {
            changePwdText.setOnClickListener(rowClickListener);
        }
        if (isReadOnly) {
            changePwdText.setVisibility(View.GONE);
        }
        // init login out button
        rootView.findViewById(R.id.btn_login_out)
                .setOnClickListener(rowClickListener);

        /*  init user birthday   */
        birthdayText = (TextView) rootView.findViewById(R.id.tv_user_birthday_content);

        // Cached birthday "1990-05-15" is shown as "15-05-1990" through toDisplayBirthday.
        if (userExtInfo != null && !TextUtils.isEmpty(userExtInfo.getBirthday())) {
            String birthday = toDisplayBirthday(userExtInfo.getBirthday());
            setBirthdayText(birthday);
        }
        rootView.findViewById(R.id.rl_user_info_birthday).setOnClickListener(rowClickListener);

        /*  init user interest   */
        interestRow = rootView.findViewById(R.id.rl_user_info_interest);
        interestRow.setOnClickListener(rowClickListener);
        interestText = (TextView) rootView.findViewById(R.id.tv_user_interest_content);
        if (userExtInfo != null && !TextUtils.isEmpty(userExtInfo.getInterestNames())) {
            interestText.setText(userExtInfo.getInterestNames());
        }

        /*  init user profession   */
        professionRow = rootView.findViewById(R.id.rl_user_info_profession);
        professionRow.setOnClickListener(rowClickListener);
        professionText = (TextView) rootView.findViewById(R.id.tv_user_profession_content);

        // Shows the stored profession, or the "click setting" text when the code is not 1 to 4.
        updateProfessionView();
    }

    private void showAccountName(final AccountInfo account) {
        if (account != null && accountInfoText != null) {
            // Prefers the masked mobile number and falls back to the masked email. If both are
            // empty, the text is left as it was.
            String phoneNum = DeviceUtils.maskPhoneNumber(account.getMobile());
            if (!TextUtils.isEmpty(phoneNum)) {
                accountInfoText.setText(phoneNum);
            } else {
                String email = DeviceUtils.maskEmail(account.getEmail());
                if (!TextUtils.isEmpty(email)) {
                    accountInfoText.setText(email);
                } else {
                    Logger.d(TAG, "onSetUIAccountInfo phone or email is empty");
                }
            }
        }
    }

    private boolean onSaveBirthdayResult(UserExtInfo bakUserExtInfo, boolean isSuccess) {
        Logger.d(TAG, "onSaveBirthdaySuccess success = " + isSuccess);
        if (!isSuccess) {
            // Reformats the birthday still held in the cache (the commit did not replace it) to
            // undo the optimistic text from saveBirthday. An empty value shows the "click setting"
            // text.
            if (bakUserExtInfo != null && birthdayText != null) {
                String elderBirthday = toDisplayBirthday(bakUserExtInfo.getBirthday());
                setBirthdayText(elderBirthday);
            }
            accountErrorListener.showErrorResId(R.string.login_error_update_account_info_failed);
            Logger.d(TAG, "onSaveBirthdaySuccess : Failed");
        } else {
            Logger.d(TAG, "onSaveBirthdaySuccess : Success");
        }
        return isSuccess;
    }

    private void showGenderText(int gender) {
        // 1 is male, 2 is female, and any other value, including 0, shows the "click setting"
        // text.
        if (gender == 1) {
            genderText.setText(R.string.user_account_choose_gender_male);
        } else if (gender == 2) {
            genderText.setText(R.string.user_account_choose_gender_female);
        } else {
            genderText.setText(R.string.user_account_info_click_setting);
        }
    }


    /**
     * 上传头像
     *
     * @param filePath 头像路径
     */
    private void registerUser(String filePath) {
        Logger.d(TAG, "uploadAvatar");
        // Upload runs only when there is a path; its result arrives in onLoginError.
        if (TextUtils.isEmpty(filePath)) {
            Logger.d(TAG, "uploadAvatar : file is empty" + filePath);
            return;
        }
        AccountManager.getInstance().updateAvatar(filePath);
    }

    private boolean onSaveGenderResult(UserExtInfo bakUserExtInfo, boolean isSuccess) {
        // Without cached info there is nothing to roll back to, so the result is reported as
        // success and the label is left as it is.
        if (bakUserExtInfo == null) {
            Logger.d(TAG, "onSaveGenderSuccess userExtinfo is null");
            isSuccess = true;
        } else {
            if (!isSuccess) {
                if (bakUserExtInfo.getGender() == 1) {
                    genderText.setText(R.string.user_account_choose_gender_male);
                } else if (bakUserExtInfo.getGender() == 2) {
                    genderText.setText(R.string.user_account_choose_gender_female);
                } else {
                    genderText.setText(R.string.user_account_info_click_setting);
                }

                accountErrorListener.showErrorResId(R.string.login_error_update_gender_failed);
                Logger.d(TAG, "onSaveGenderSuccess : Failed");
            } else {
                Logger.d(TAG, "onSaveGenderSuccess : Success");
            }
        }
        return isSuccess;
    }

    private void saveProfession(int profession) {
        // Commits only when the code changes. The new UserExtInfo carries only the name and
        // profession, so other fields are not sent.
        if (userExtInfo != null && userExtInfo.getProfession() != profession) {
            // Stores the chosen profession code under a fixed statistics key before committing.
            ActionDataManager.setInt(this, 38231017, profession);
            UserExtInfo newUserExtInfo = new UserExtInfo(userExtInfo.getName());
            newUserExtInfo.setProfession(profession);
            Logger.d(TAG, "onSavaNewProfession profession = " + profession);
            UserManager.getInstance().commitExtInfo(newUserExtInfo);
        }
    }

    /**
     * Shared by first draw, refresh and rollback. It does nothing while professionText or the
     * cache is missing.
     */
    private void updateProfessionView() {
        Logger.d(TAG, "onSetProfessionView");
        if (professionText != null && userExtInfo != null) {
            switch (userExtInfo.getProfession()) {
                case 1:
                    professionText.setText(R.string.user_account_choose_profession_student);
                    break;
                case 2:
                    professionText.setText(R.string.user_account_choose_profession_officework);
                    break;
                case 3:
                    professionText.setText(R.string.user_account_choose_profession_merchant);
                    break;
                case 4:
                    professionText.setText(R.string.user_account_choose_profession_freelance);
                    break;
                default:
                    professionText.setText(R.string.user_account_info_click_setting);
                    break;
            }
        } else {
            Logger.d(TAG, "onSetProfessionView error");
        }
    }

    void saveBirthday() {
        Logger.d(TAG, "onSaveBirthDay Year = " + birthYear + " Month = "
                + birthMonth + " day = " + birthDay);
        // The dialog is both dismissed and dropped; showBirthdayDialog then builds a new one and
        // reseeds it with today.
        if (birthdayDialog != null) {
            birthdayDialog.dismiss();
            birthdayDialog = null;
        }
        String commitBirthday = formatBirthday(birthYear, birthMonth, birthDay);

        // && binds tighter than ||, so the last clause means "stored value is non-empty and
        // equal". An empty stored birthday therefore always allows the save.
        if (userExtInfo == null
                || TextUtils.isEmpty(commitBirthday)
                || !TextUtils.isEmpty(userExtInfo.getBirthday())
                        && (userExtInfo.getBirthday().equals(commitBirthday))) {
            Logger.d(TAG, "onSaveBirthDay return mUserExtInfo is null or birthday not change");
            return;
        }

        // Optimistic update: the new date appears before the commit ends. onUserTask restores it
        // if the commit fails.
        if (birthdayText != null && !TextUtils.isEmpty(commitBirthday)) {
            String birthday = toDisplayBirthday(commitBirthday);
            setBirthdayText(birthday);
        }
        UserExtInfo newUserExtInfo = new UserExtInfo(userExtInfo.getName());
        newUserExtInfo.setBirthday(commitBirthday);
        Logger.d(TAG, "onSaveBirthday birthDay = " + commitBirthday);
        UserManager.getInstance().commitExtInfo(newUserExtInfo);
    }

    private String formatBirthday(int year, int month, int day) {
        String commitBirthday = "";
        try {
            // GregorianCalendar uses a zero-based month, like DatePicker. Example: (1990, 4, 15)
            // gives "1990-05-15". Out-of-range parts roll over, for example day 32 becomes the
            // next month.
            GregorianCalendar cal = new GregorianCalendar(year, month, day);
            commitBirthday = DateFormatUtils.format(Locale.US, cal.getTime(),
                    "yyyy-MM-dd");
        } catch (Exception ex) {
            Logger.d(TAG, "getCommitBirthday birthday = " + ex.getMessage());
        }
        Logger.d(TAG, "getCommitBirthday birthday = " + commitBirthday);
        return commitBirthday;
    }

    private String toDisplayBirthday(String commitBirthday) {
        String birthday = "";
        if (!TextUtils.isEmpty(commitBirthday)) {
            // Turns the stored "yyyy-MM-dd" into "dd-MM-yyyy" for display. A null, empty or
            // unparseable value gives "", which setBirthdayText shows as the "click setting" text.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                birthday = DateFormatUtils.format(df.parse(commitBirthday),
                        "dd-MM-yyyy");
                Logger.d(TAG, "setBirthdayText set birthday = " + birthday);
            } catch (Exception ex) {
                Logger.d(TAG, "setBirthdayText set birthday = " + commitBirthday);
            }
        }

        return birthday;
    }

    private void saveGender(int gender) {
        // Same pattern as saveProfession: only a real change is committed, with a UserExtInfo
        // holding just the name and gender.
        if (userExtInfo != null && userExtInfo.getGender() != gender) {
            UserExtInfo newUserExtInfo = new UserExtInfo(userExtInfo.getName());
            newUserExtInfo.setGender(gender);
            Logger.d(TAG, "onSavaNewGender strSex = " + gender);
            UserManager.getInstance().commitExtInfo(newUserExtInfo);
        }
    }

    private void setBirthdayText(String birthday) {
        Logger.d(TAG, "setBirthdayText");
        if (birthdayText == null) {
            Logger.d(TAG, "setBirthdayText error birthdayText is null");
        } else {
            if (TextUtils.isEmpty(birthday)) {
                birthdayText
                        .setText(R.string.user_account_info_click_setting);
            } else {
                birthdayText.setText(birthday);
            }
        }
    }

    private String initPassport() {
        // Acts as the listener id. onUserTask ignores results tagged with any other string, so
        // callers must register with this class's simple name.
        return UserAccountInfoActivity.class.getSimpleName();
    }

    @Override
    public void onHandlerMessage(Message msg) {

    }

    private void unregisterUser() {
        Logger.d(TAG, "getAccountInfo");

        // A logged-out user is sent to login and this page is closed. Otherwise the account info
        // is refreshed (skipped in read-only mode), and the extended info is refreshed in every
        // logged-in case.
        if (!AccountManager.getInstance().isLoggedIn()) {
            navigateTo(StartPage.START_LOGIN_PAGE, -1);
            finish();
        } else {
            if (!isReadOnly) {
                AccountManager.getInstance().updateAccountInfo();
            }
            UserManager.getInstance().refreshExtInfo();
        }
    }

    /*
    判断当前是否登录
     */
    private void checkLoginOnStart() {
        // Runs on every onStart, so coming back to the page after logging out elsewhere also
        // redirects to login.
        if (!AccountManager.getInstance().isLoggedIn()) {
            navigateTo(StartPage.START_LOGIN_PAGE, -1);
            finish();
        }
    }

    @Override
    protected void onLoginSuccess(ErrorCode errorCode, AccountInfo account) {
        super.onLoginSuccess(errorCode, account);

        if (errorCode.isSuccess()) {
            Logger.d(TAG, "getAccountInfo success");
            accountInfo = account;
            // A successful result may come without an account; the cached one from AccountManager
            // is used instead.
            if (accountInfo == null) {
                accountInfo = AccountManager.getInstance().getAccount();
            }
            bindAccountInfo(accountInfo);

        } else if (errorCode == ErrorCode.BDUSS_TO_UID_FAILED || errorCode == ErrorCode.BDUSS_EMPTY) {
            Logger.d(TAG, "getAccountInfo bduss failed");

            navigateTo(StartPage.START_LOGIN_PAGE, -1);
            finish();
        } else {
            Logger.d(TAG, "getAccountInfo error");
        }

    }

    /**
     * Update avatar result callback
     */
    @Override
    protected void onLoginError(ErrorCode errorCode, String errorMessage) {
        super.onLoginError(errorCode, errorMessage);
        // On success, the capture temp file is deleted if it is still there. On failure, the error
        // is shown and the avatar view goes back to the stored portrait.
        if (errorCode.isSuccess()) {
            Logger.d(TAG, "updateAvatar Callback : update avatar success newAvatarUrl = " + errorMessage);
            ActionDataManager.putInt(getApplicationContext(), 82331324);
            if (avatarFile != null && avatarFile.exists()) {
                Logger.d(TAG, "updateAvatar Callback : update avatar success and delete file");
                avatarFile.delete();
            }
        } else {
            Logger.d(TAG, "updateAvatar Callback : update avatar fail!");
            accountErrorListener.showErrorCode(errorCode);
            rollbackAvatar();
        }
    }

    @Override
    public void onUserTask(FetchResult syncResult, String listenerStringID) {
        Logger.d(TAG, "onUserManagerExtInfoSync listenerStringID = syncResult status " + syncResult.status + listenerStringID);
        // Results registered under other ids are for other screens and are ignored.
        if (!initPassport().equals(listenerStringID)) {
            Logger.d(TAG, "onUserManagerExtInfoSync listenerStringID = " + listenerStringID);
            return;
        }
        ResultCode status = syncResult.status;
        RequestType requestType = syncResult.type;

        if (status == ResultCode.SUCCESS) {
            if (requestType == RequestType.FETCH) {
                refreshUserExtInfo();
            }
        } else {
            // A failed commit does not say which field it carried, so all three rollbacks run
            // against the cached values. Fields that did not change just redraw the same text.
            if (requestType == RequestType.COMMIT) {
                onSaveGenderResult(userExtInfo, false);
                onSaveBirthdayResult(userExtInfo, false);
                onSaveProfessionResult(userExtInfo, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Chain for a new avatar: 1 (capture into avatarFile) and 2 (picked image URI) both start
        // the crop with request 3. Request 3 passes the cropped result to handleIntent.
        switch (requestCode) {
            case 1:
                // Only a capture that returned RESULT_OK is cropped, because a cancelled capture
                // leaves the temp file empty or missing. Request 2 checks only for data.
                if (resultCode == RESULT_OK && avatarFile != null) {
                    DeviceUtils.startCropActivity(this, Uri.fromFile(avatarFile), 200, 3);
                }
                break;
            case 2:
                if (data != null) {
                    DeviceUtils.startCropActivity(this, data.getData(), 200, 3);
                }
                break;
            case 3:
                if (data != null) {
                    handleIntent(data);
                }
                break;
            case 4:
                //Nick Name change completed
                if (resultCode == 0) {
                    refreshNickName();
                }

                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(
                R.layout.user_account_info, null);
        setNavigationMode(3);
        addContentView(view);
        setNavigationTitle(R.string.user_account_txt);
        // Both caches must be read before initViews, because initViews draws from them.
        // bindAccountInfo then fills the account fields, and unregisterUser starts the network
        // refresh.
        userExtInfo = UserManager.getInstance().getExtInfo();
        accountInfo = AccountManager.getInstance().getAccount();
        initViews(view);
        bindAccountInfo(accountInfo);
        unregisterUser();
        ActionDataManager.putInt(getApplicationContext(), 82331345);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Redraws from the cache each time the page comes back, so values edited on the interest
        // or nickname pages appear here.
        refreshUserExtInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLoginOnStart();
    }

    @Override
    protected void restartActivity() {

    }

    private void refreshUserExtInfo() {
        userExtInfo = UserManager.getInstance().getExtInfo();

        // Interest and nickname are written only when non-empty. The birthday is always rewritten,
        // so an empty one shows the "click setting" text.
        if (userExtInfo != null) {
            if (interestText != null &&
                    !TextUtils.isEmpty(userExtInfo.getInterestNames())) {
                interestText.setText(userExtInfo.getInterestNames());
            }

            if (nicknameText != null && !TextUtils.isEmpty(userExtInfo.getNickname())) {
                nicknameText.setText(userExtInfo.getNickname());
            }

            String birthday = toDisplayBirthday(userExtInfo.getBirthday());
            setBirthdayText(birthday);

            updateProfessionView();
        }
    }

    /**
     * Updates only the nickname label; it is used after the nickname editor returns.
     */
    private void refreshNickName() {
        userExtInfo = UserManager.getInstance().getExtInfo();
        if (userExtInfo != null) {

            if (nicknameText != null && !TextUtils.isEmpty(userExtInfo.getNickname())) {
                nicknameText.setText(userExtInfo.getNickname());
            }

        }
    }

    private int getGenderValue() {
        int gender = 0;
        // Extended info wins over the account. Example: account sex 1 and ext gender 2 gives 2;
        // ext gender 0 falls back to 1; both 0 gives 0.
        if (accountInfo != null && accountInfo.getSex() != 0) {
            gender = accountInfo.getSex();
        }

        if (userExtInfo != null && userExtInfo.getGender() != 0) {
            gender = userExtInfo.getGender();
        }

        return gender;
    }

    void showAvatarDialog() {
        ActionDataManager.putInt(getApplicationContext(), 82331323);

        // The chooser is built once and reused; avatarDialogListener closes it before starting the
        // next activity.
        if (avatarDialog == null) {
            avatarDialog = UiUtils2.createAvatarDialog(this, 0, avatarDialogListener);
        }

        avatarDialog.show();
    }

    void openCamera() {
        // Starts the picker with request 2; onActivityResult crops the returned URI.
        UiUtils2.pickImage(this, 2);
    }
}
