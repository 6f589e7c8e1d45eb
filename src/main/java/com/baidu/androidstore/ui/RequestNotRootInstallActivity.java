/*
 * Shows a reminder dialog for an APK install that offers to turn on the automatic install service
 * instead of installing by hand. The launching intent must carry a non-empty "apkfile" extra;
 * otherwise the activity finishes without showing anything. Each choice logs its own statistics
 * event through ActionDataManager and then finishes the activity. The "later" button and the
 * underlined text view both hand the APK path and package name to AppManagerUtils.installApkFile,
 * and the text view also stores an opt-out flag in TipsDotConfig.
 */
package com.baidu.androidstore.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.service.AutoInstallService;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.widget.StoreDialogBuilder;

/**
 * 未root用户安装应用提醒界面
 */
public class RequestNotRootInstallActivity extends Activity {

    /**
     * Kept as a field so the text view's click listener, attached after the dialog is created, can
     * dismiss it.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final String apkFile = intent.getStringExtra("apkfile");
        final String packageName = intent.getStringExtra("package_name");
        // package_name may be null here; it is passed through unchanged to the install calls
        // below.
        if (!TextUtils.isEmpty(apkFile)) {
            View view = LayoutInflater.from(this).inflate(R.layout.auto_install_remind_dialog_view, null);
            TextView tipsDés = (TextView) view.findViewById(R.id.tv_auto_remind_no_remind);
            // setFlags replaces the paint's flags with underline alone, so the text reads like a
            // link.
            tipsDés.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            dialog = new StoreDialogBuilder(this).
                    setView(view).
                    setPositiveButton(R.string.mm_auto_install_remind_enable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The service is started with false, and this APK is not installed
                            // from this branch.
                            AutoInstallService.start(RequestNotRootInstallActivity.this, false);
                            ActionDataManager.putInt(getApplicationContext(), 82331443);
                            finish();
                        }
                    }).
                    setNegativeButton(R.string.mm_auto_install_remind_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppManagerUtils.installApkFile(RequestNotRootInstallActivity.this, apkFile, packageName);
                            // Records when the user chose to postpone, as epoch milliseconds.
                            TipsDotConfig.getInstance(getApplicationContext()).putLong(
                                    "click_auto_install_later_time", System.currentTimeMillis());
                            ActionDataManager.putInt(getApplicationContext(), 82331444);
                            finish();
                        }
                    }).
                    create();
            dialog.show();
            ActionDataManager.putInt(getApplicationContext(), 82331442);
            tipsDés.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The opt-out flag is saved before the install call starts.
                    TipsDotConfig.getInstance(getApplicationContext()).putBoolean("is_not_auto_install_remind", true);
                    AppManagerUtils.installApkFile(RequestNotRootInstallActivity.this, apkFile, packageName);
                    ActionDataManager.putInt(getApplicationContext(), 82331445);
                    finish();
                }
            });
            // Any dismissal finishes the activity, so a dialog closed by any route does not leave
            // this dialog-only activity behind.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

        } else {
            finish();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the activity without installing the APK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
