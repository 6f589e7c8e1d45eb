/*
 * Shows a full-screen alert page for the AlertWindowInfo passed in the launch intent, or an
 * upgrade dialog when that info's type is 45. onCreate and onNewIntent run the same sequence.
 * First, restartActivity reads the info and starts an asynchronous background load if the image is
 * already in the disk cache. Next, showUpgradeDialog decides whether the dialog replaces the page.
 * Otherwise the layout is inflated, bindViews wires the three buttons and updateViews picks the
 * background and button text. Each button records a statistic with the current type and finishes
 * the activity; the main button sends type 1 through openTarget and every other type through
 * PageJumper.
 */
package com.baidu.androidstore.entrance.alertwindow;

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

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.updatedialog.UpgradeDialog;
import com.baidu.androidstore.ui.dialog.DialogController;
import com.baidu.androidstore.ui.dialog.OperationDialogCallback;
import com.baidu.androidstore.ui.dialog.OperationDialogHandler;
import com.baidu.androidstore.ui.dialog.OperationDialogInfo;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingDrawable;

import java.io.File;
import java.util.Locale;

public class AlertWindowActivity extends BaseNavigationActivity {

    private ImageView backgroundView, settingButton, closeButton;
    private Button actionButton;
    /**
     * Set only by the image listener after a cached background finishes loading, and reset to null
     * on each restartActivity. When it is set, the type 1 button shows install text and openDetail
     * is told there is an image.
     */
    Drawable backgroundDrawable;
    AlertWindowInfo windowInfo;
    /**
     * Stays -1 until restartActivity copies windowInfo.type; while it is -1, buildButtonText
     * returns an empty string.
     */
    int type = -1;

    /**
     * NEW_TASK is added so that callers holding only an application context, such as the floating
     * window, can start this activity.
     */
    public static Intent createIntent(Context context, AlertWindowInfo info) {
        Intent intent = new Intent(context, AlertWindowActivity.class);
        intent.putExtra("alert_window_info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private OperationDialogCallback actionListener = new OperationDialogHandler() {

        @Override
        public void onDismiss(DialogController c, OperationDialogInfo l) {
            finish();
        }
    };

    /**
     * Start, failure and cancellation are ignored, so the bundled background chosen in updateViews
     * stays in place unless a load completes.
     */
    private DrawableLoadingListener imageLoadListener = new DrawableLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, RecyclingDrawable loadedImage) {
            // Stores the drawable so that a later updateViews reuses it, and applies it at once in
            // case the views are already bound.
            if (loadedImage != null) {
                backgroundDrawable = loadedImage.getImageDrawable();
                applyBackground(backgroundDrawable);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private void openDetail(String docId, String pkgName, boolean hasImage) {
        // Callers pass either docId or pkgName and an empty string for the other.
        AppDetailActivity.start(this, docId, pkgName, 50, "", 0, "", 0, hasImage);
    }

    /**
     * setBackground exists only from Jelly Bean on, so older devices use setBackgroundDrawable.
     * Nothing happens before bindViews has found the view.
     */
    private void applyBackground(Drawable drawable) {
        if (backgroundView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundView.setBackground(drawable);
            } else {
                backgroundView.setBackgroundDrawable(drawable);
            }
        }
    }

    private void openPackage(String pkgName) {
        AppManagerUtils.openInstalledApp(this, pkgName);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting:
                    // 进入设置页面，打开设置页面
                    Intent intent = new Intent(AlertWindowActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    finish();
                    ActionDataManager.addInt(getApplicationContext(), 68131318, type);
                    break;
                case R.id.close:
                    // 关闭当前页面
                    finish();
                    ActionDataManager.addInt(getApplicationContext(), 68131317, type);
                    break;
                case R.id.mainOpb:
                    // 当前页面主要操作按钮原则上是对应功能
                    if (!setupMockPage()) {
                        PageJumper.jumpToPageWithArgs(AlertWindowActivity.this,
                                windowInfo.type,
                                windowInfo.resourceId, windowInfo.params, windowInfo.name,
                                0);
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
     * Returns true only for type 1, after openTarget has run. A null info or any other type
     * returns false with no side effects.
     */
    final boolean setupMockPage() {
        boolean canOpen = false;
        if (windowInfo != null) {
            switch (windowInfo.type) {
                case 1:
                    openTarget();
                    canOpen = true;
                    break;
            }
        }
        return canOpen;
    }

    /**
     * Picks one of four outcomes for a type 1 info. With no AppInfoOv or no package name, the
     * detail page opens by resource id. An installed package is launched. An uninstalled one with
     * a finished download task is installed from that task. Otherwise the detail page opens by
     * package name.
     */
    private void openTarget() {
        if (windowInfo != null) {
            AppInfoOv appInfo = null;
            if (windowInfo.appInfo != null && windowInfo.appInfo instanceof AppInfoOv) {
                appInfo = (AppInfoOv) windowInfo.appInfo;
            }
            if (appInfo == null) {
                openDetail(windowInfo.resourceId, "", false);
            } else {
                // 先检查是否已安装
                String packageName = appInfo.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    openDetail(windowInfo.resourceId, "", false);
                    return;
                }
                AppInstallManager installManager = AppInstallManager.getInstance(this);
                // A null result means the package is not installed; the download lookup then uses
                // the app's cache key, not the package name.
                if (installManager.getAppInstallByPackage(packageName) == null) {
                    String cacheKey = appInfo.getCacheKey();
                    AppDownloadManager downloadManager = AppDownloadManager.getInstance(this);
                    AppDownloadTask task = downloadManager.getFinishedTask(cacheKey);
                    if (task != null) {
                        AppManagerUtils.installDownloadedApp(this, task, true);
                    } else {
                        openDetail("", packageName, backgroundDrawable != null);
                    }
                } else {
                    openPackage(packageName);
                }
            }
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Returns false only when the info is non-null and its type is not 45, which tells callers to
     * inflate the alert page. For type 45 with upgrade info, the dialog is shown over a
     * transparent layout and its dismiss listener finishes the activity. With no upgrade info the
     * activity finishes. A null info also returns true, so no layout is inflated; restartActivity
     * has already called finish in that case.
     */
    private boolean showUpgradeDialog() {
        boolean isUpgrade = true;
        if (windowInfo != null) {
            if (windowInfo.type == 45) {
                UpgradeFileInfo info = UpgradeManager.getInstance(this).getCurrentInfo();
                if (info != null) {
                    UpgradeDialog dialog = new UpgradeDialog(this, info, false);
                    dialog.tryShow();
                    dialog.setOnDismissListener(dismissListener);
                    setContentView(R.layout.activity_transparent);
                } else {
                    finish();
                }
            } else {
                isUpgrade = false;
            }
        }
        return isUpgrade;
    }

    /**
     * Assumes windowInfo is set; the result arrives through imageLoadListener, not as a return
     * value.
     */
    private void loadBackground() {
        ImageLoader.getInstance().loadImage(windowInfo.image, imageLoadListener);
    }

    /**
     * Must run after setContentView with alert_window_dialog, because the ids are looked up in
     * that layout. It runs again after each onNewIntent because the layout is inflated again.
     */
    private void bindViews() {
        backgroundView = (ImageView) findViewById(R.id.alertBg);
        settingButton = (ImageView) findViewById(R.id.setting);
        closeButton = (ImageView) findViewById(R.id.close);
        actionButton = (Button) findViewById(R.id.mainOpb);
        settingButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    private void updateViews() {
        if (windowInfo != null) {
            // Types 1 and 47 use the plain button background and every other type uses the
            // activity style. The background switch below reads the field type, which
            // restartActivity set equal to windowInfo.type.
            int btnBgResId = R.drawable.alert_main_op_btn_activity;
            switch (windowInfo.type) {
                case 1:
                case 47:
                    btnBgResId = R.drawable.alert_main_op_btn;
                    break;
            }
            actionButton.setBackgroundResource(btnBgResId);
            // 设置窗口背景
            if (backgroundDrawable != null) {
                applyBackground(backgroundDrawable);
            } else {
                // Without a loaded image, a bundled drawable is chosen by type, e.g. type 47 gets
                // the clean picture. Type 45 never reaches this point because it takes the dialog
                // path instead.
                int id = R.drawable.alert__default_bg;
                switch (type) {
                    case 1:
                        id = R.drawable.alert_recommend_app;
                        break;
                    case 47:
                        id = R.drawable.alert_clean;
                        break;
                }
                applyBackground(getResources().getDrawable(id));
            }
            actionButton.setText(buildButtonText());
        }
    }

    /**
     * Type 1 reads install when a background image was loaded and know-more otherwise, type 47
     * reads clean-now, and any other type gets the generic task text. Upper-casing with Locale.US
     * keeps the result independent of the device locale, so Turkish, for example, yields no dotted
     * capital I.
     */
    private String buildButtonText() {
        if (type == -1) {
            return "";
        }
        String text = getString(R.string.alert_do_the_task);
        switch (type) {
            case 1:
                text = backgroundDrawable != null ? getString(R.string.str_install)
                        : getString(R.string.know_more);
                break;
            case 47:
                text = getString(R.string.clean_now);
                break;
        }
        return text.toUpperCase(Locale.US);
    }

    /**
     * Reads the extra into windowInfo and type, and finishes the activity when the extra is
     * missing or of another class. The background is requested only when the image file is already
     * in the disk cache.
     */
    @Override
    protected void restartActivity() {
        Intent intent = getIntent();
        Parcelable info = null;
        if (intent != null) {
            info = intent.getParcelableExtra("alert_window_info");
        }
        if (info == null) {
            finish();
        } else if (info instanceof AlertWindowInfo) {
            windowInfo = (AlertWindowInfo) info;
            type = windowInfo.type;
            // Cleared so that an image from an earlier intent is not reused for the new info.
            backgroundDrawable = null;
            // 图片文件已缓存时才加载背景
            File bgFile = ImageLoader.getInstance()
                    .getDiskCache()
                    .get(windowInfo.image);
            if (bgFile != null && bgFile.exists()) {
                loadBackground();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before showUpgradeDialog and updateViews, because both depend on windowInfo
        // and type.
        restartActivity();

        if (!showUpgradeDialog()) {
            setContentView(R.layout.alert_window_dialog);

            bindViews();
            updateViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that restartActivity reads the new extra instead of the
        // original launch intent.
        setIntent(intent);
        restartActivity();

        if (!showUpgradeDialog()) {
            setContentView(R.layout.alert_window_dialog);
            bindViews();
            updateViews();
        }
    }

}
