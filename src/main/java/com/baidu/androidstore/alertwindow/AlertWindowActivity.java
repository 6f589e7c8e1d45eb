/*
 * Shows one alert, received as an AlertWindowInfo extra, either as a themed task dialog or as a
 * full alert layout. That layout has a background image, a settings icon, a close icon and one
 * main action button. onCreate and onNewIntent run the same sequence: initData parses the extra
 * and may start loading the background, then showTaskDialog handles types 45 and 46 with a dialog
 * over a transparent layout. Only for other types is the alert layout bound and filled. The fields
 * alertInfo, type and bgDrawable are shared by every step, and the activity finishes once the
 * alert is acted on, closed or its dialog ends.
 */
package com.baidu.androidstore.alertwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.ActionDispatcher;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.dialog.UpgradeDialog;
import com.baidu.androidstore.ui.dialog.theme.BaseThemeDialog;
import com.baidu.androidstore.ui.dialog.theme.SimpleThemeDialogListener;
import com.baidu.androidstore.ui.dialog.theme.ThemeDialogListener;
import com.baidu.androidstore.ui.dialog.theme.ThemeManager;
import com.baidu.androidstore.ui.dialog.theme.ThemeTask;
import com.baidu.androidstore.ui.dialog.theme.ThemeTaskDialog;
import com.baidu.androidstore.upgrade.UpgradeInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

/**
 * 用于显示提醒的activity
 */
public class AlertWindowActivity extends BaseActivity {

    private ImageView bgImageView;
    private ImageView settingView;
    private ImageView closeView;
    private Button opButton;

    /**
     * These stay unset (null and -1) until initData finds a valid extra; type is a copy of
     * alertInfo.type and drives the background choice and the button text.
     */
    AlertWindowInfo alertInfo;
    int type = -1;
    /**
     * Holds the loaded background image; a non-null value also switches a type 1 button to the
     * install label and tells the app detail screen that a background exists.
     */
    Drawable bgDrawable;

    /**
     * Closes the activity when the theme task dialog reports it has finished, since for type 46
     * the activity only hosts that dialog.
     */
    private ThemeDialogListener taskListener = new SimpleThemeDialogListener() {

        @Override
        public void onFinish(BaseThemeDialog dialog, ThemeTask task) {
            finish();
        }
    };

    private com.nostra13.universalimageloader.b.f.a_2 imageListener = new com.nostra13.universalimageloader.b.f.a_2() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {

        }

        // Keeps the drawable and applies it; if this runs before bindViews, setBackground does
        // nothing, but updateViews later picks up the stored bgDrawable.
        @Override
        public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.view.d info) {
            if (info != null) {
                bgDrawable = info.g();
                setBackground(bgDrawable);
            }
        }

    };

    /**
     * These views are only bound after initData found an alert, so alertInfo is non-null here.
     * Each branch records one ActionDataManager counter together with the alert type and finishes
     * the activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.setting:
                Intent intent = new Intent(AlertWindowActivity.this, SettingsActivity.class);
                startActivity(intent);
                finish();
                ActionDataManager.addInt(getApplicationContext(), 68131318,
                        type);
                break;
            case R.id.close:
                finish();
                ActionDataManager.addInt(getApplicationContext(), 68131317, type);
                break;
            case R.id.mainOpb:
                // Type 1 is handled locally by jumpToApp; every other type goes through
                // ActionDispatcher with the alert's own target fields.
                if (!handleMainOp()) {
                    ActionDispatcher.dispatch(AlertWindowActivity.this, alertInfo.type, alertInfo.resourceId,
                            alertInfo.params, alertInfo.name, 0);
                }
                ActionDataManager.addInt(getApplicationContext(), 68131316, type);
                finish();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Finishes the activity when the upgrade dialog is dismissed, so no empty transparent screen
     * is left behind.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * The new-task flag lets callers start the alert from a context that is not an Activity.
     */
    public static Intent createIntent(Context context, AlertWindowInfo info) {
        Intent intent = new Intent(context, AlertWindowActivity.class);
        intent.putExtra("alert_window_info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * API 16 and above use setBackground, older releases the deprecated setBackgroundDrawable. The
     * null check covers a background load that completes before the layout is bound.
     */
    @SuppressWarnings("deprecation")
    private void setBackground(Drawable background) {
        if (bgImageView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bgImageView.setBackground(background);
            } else {
                bgImageView.setBackgroundDrawable(background);
            }
        }
    }

    private void openAppDetail(String resourceId, String pn,
            boolean isBackgroundExist) {
        AppDetailActivity.start(this, resourceId, pn,
                50, "", 0, "", 0, isBackgroundExist);
    }

    private void openApp(String pn) {
        AppManagerUtils.openInstalledApp(this, pn);
    }

    /**
     * Returns true only for type 1, after jumping to the app; false tells the click handler to
     * dispatch the action itself.
     */
    final boolean handleMainOp() {
        boolean handled = false;
        if (alertInfo != null) {
            switch (alertInfo.type) {
            case 1:
                jumpToApp();
                handled = true;
                break;
            default:
                break;
            }
        }
        return handled;
    }

    /**
     * Falls back step by step. With no AppInfoOv or no package name, it opens the detail page by
     * resource id. If the package is not installed, it installs a download task found under the
     * cache key, or else opens the detail page by package name. An installed package is simply
     * launched.
     */
    private void jumpToApp() {
        if (alertInfo == null) {
            return;
        }
        AppInfoOv appInfo = null;
        if (alertInfo.appInfo != null && alertInfo.appInfo instanceof AppInfoOv) {
            appInfo = (AppInfoOv) alertInfo.appInfo;
        }

        if (appInfo == null) {
            openAppDetail(alertInfo.resourceId, "", false);
            return;
        }

        String pn = appInfo.getPackageName();
        if (TextUtils.isEmpty(pn)) {
            openAppDetail(alertInfo.resourceId, "", false);
            return;
        }

        if (AppInstallManager.getInstance(this).getAppInstallByPackage(pn) == null) {
            String pn1 = appInfo.getCacheKey();
            AppDownloadTask internalInfo = AppDownloadManager.getInstance(this)
                    .getInstallableTask(pn1);
            if (internalInfo != null) {
                AppManagerUtils.installApkAndNotify(this, internalInfo, true);
            } else {
                openAppDetail("", pn, bgDrawable != null);
            }
        } else {
            openApp(pn);
        }
    }

    /**
     * Returns true whenever the normal alert layout must not be built: a dialog was shown, the
     * activity was finished because there was nothing to show, or alertInfo is null because
     * initData already finished. Only types other than 45 and 46 return false.
     */
    private boolean showTaskDialog() {
        boolean dialogShown = true;
        if (alertInfo != null) {
            int taskType = alertInfo.type;
            if (taskType == 45) {
                // 升级提醒
                UpgradeInfo info = UpgradeManager.getInstance(this).getUpgradeInfo();
                if (info != null) {
                    UpgradeDialog dialog = new UpgradeDialog(this, info, false);
                    dialog.showDialog();
                    dialog.setDismissListener(dismissListener);
                    dialogShown = true;

                    // surface transparent background
                    setContentView(R.layout.activity_transparent);
                } else {
                    // No upgrade info means finishing, yet the method still returns true so
                    // onCreate does not build the alert layout.
                    finish();
                }
            } else if (taskType == 46) {
                // 换装提醒
                ThemeTask task = ThemeManager.getInstance(this).getTask(1);
                ThemeTaskDialog dialog = new ThemeTaskDialog(this);
                dialog.setTask(task);
                dialog.setListener(taskListener);
                // A false result from showDialog means the task could not be shown, so the
                // activity closes.
                if (!dialog.showDialog()) {
                    finish();
                } else {
                    // surface transparent background
                    setContentView(R.layout.activity_transparent);
                }
            } else {
                dialogShown = false;
            }
        }
        return dialogShown;
    }

    /**
     * Requires alertInfo to be set; the result arrives through imageListener.
     */
    private void loadBackground() {
        ImageLoader.getInstance().loadImage(alertInfo.image,
                imageListener);
    }

    private void bindViews() {
        bgImageView = (ImageView) findViewById(R.id.alertBg);
        settingView = (ImageView) findViewById(R.id.setting);
        closeView = (ImageView) findViewById(R.id.close);
        opButton = (Button) findViewById(R.id.mainOpb);

        settingView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        opButton.setOnClickListener(clickListener);
    }

    /**
     * Chooses the button background from alertInfo.type and, when no image was loaded, a bundled
     * background from type; for example type 47 gets the clean drawable and a type such as 2 gets
     * the default one.
     */
    private void updateViews() {
        if (alertInfo != null) {
            switch (alertInfo.type) {
            case 1:
            case 46:
            case 47:
                opButton.setBackgroundResource(R.drawable.alert_main_op_btn);
                break;
            default:
                opButton.setBackgroundResource(R.drawable.alert_main_op_btn_activity);
                break;
            }

            if (bgDrawable != null) {
                setBackground(bgDrawable);
            } else {
                int bgResourceId = R.drawable.alert__default_bg;
                switch (type) {
                case 1:
                    bgResourceId = R.drawable.alert_recommend_app;
                    break;
                case 47:
                    bgResourceId = R.drawable.alert_clean;
                    break;
                default:
                    break;
                }
                setBackground(getResources().getDrawable(bgResourceId));
            }

            opButton.setText(getButtonText());
        }
    }

    /**
     * Worked example: type 1 with a loaded background gives the install label, and without one the
     * know-more label. Type 47 gives the clean-now label and then falls into the empty default.
     * Other types keep the do-the-task label.
     */
    private String getButtonText() {
        if (type == -1) {
            return "";
        }

        String buttonText = getString(R.string.alert_do_the_task);

        switch (type) {
        case 1:
            if (bgDrawable != null) {
                buttonText = getString(R.string.str_install);
            } else {
                buttonText = getString(R.string.know_more);
            }
            break;
        case 47:
            buttonText = getString(R.string.clean_now);
        default:
            break;
        }
        // Locale.US keeps the upper-casing independent of the device language.
        return buttonText.toUpperCase(Locale.US);
    }

    @Override
    protected void initData() {
        // 从 intent 中解析提醒信息
        Intent intent = getIntent();
        Parcelable info = null;
        if (intent != null) {
            info = intent.getParcelableExtra("alert_window_info");
        }
        // Anything but an AlertWindowInfo extra ends the activity; alertInfo then stays null,
        // which showTaskDialog treats as nothing left to lay out.
        if (info != null && info instanceof AlertWindowInfo) {
            this.alertInfo = (AlertWindowInfo) info;
            this.type = alertInfo.type;

            // The background is only requested when its file is already in the image loader's disk
            // cache, so an uncached image leaves the bundled default background and its matching
            // button text.
            File bf = ImageLoader.getInstance().getDiskCache()
                    .get(alertInfo.image);
            if (bf != null && bf.exists()) {
                loadBackground();
            }
        } else {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // The alert layout is built only when showTaskDialog did not already handle or finish the
        // alert.
        if (!showTaskDialog()) {
            setContentView(R.layout.alert_window_dialog);
            bindViews();
            updateViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent in initData see the new alert. The resets keep the previous
        // alert's type and image from carrying over; for example, a stale bgDrawable would turn a
        // new type 1 button into the install label.
        setIntent(intent);
        alertInfo = null;
        type = -1;
        bgDrawable = null;
        initData();
        if (!showTaskDialog()) {
            setContentView(R.layout.alert_window_dialog);
            bindViews();
            updateViews();
        }
    };
}
