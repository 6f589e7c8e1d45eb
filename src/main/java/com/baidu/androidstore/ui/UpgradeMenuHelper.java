package com.baidu.androidstore.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.updatedialog.UpgradeDialog;
import com.baidu.androidstore.upgrade.UpgradeController;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;

/**
 * The "check for store updates" row of the settings. A tap runs a manual upgrade check
 * (UpgradeController, check type 1) while a hint spins in the row; the result is shown when the
 * spin next repeats: the upgrade dialog for a newer version, else a toast. state is 0 idle,
 * 1 checking, 2 result received, 3 check failed.
 */
public class UpgradeMenuHelper {

    final Activity activity;
    final View actionButton;
    final View hintView;

    int state;
    boolean upgradeAvailable;
    UpgradeFileInfo upgradeInfo;

    private UpgradeController controller;

    public UpgradeMenuHelper(Activity activity, View menuView) {
        this.activity = activity;
        this.actionButton = menuView;
        this.hintView = menuView.findViewById(R.id.iv_upgrade_menu_hint);
    }

    public void checkUpgrade() {
        if (state != 0) {
            return;
        }
        state = 1;
        actionButton.setClickable(false);
        hintView.setVisibility(View.VISIBLE);
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(600);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setAnimationListener(new HintAnimationListener(this));
        hintView.startAnimation(spin);

        UpgradeManager manager = UpgradeManager.getInstance(activity);
        controller = new UpgradeController(activity, 1, new UpgradeStateListener(this));
        controller.startUpgradeInfoQuery(manager.getCurrentVersion(), manager.getSignatureMd5(),
                manager.getApkMd5());
    }

    /**
     * A newer version is handed to UpgradeManager (forceShow, so the home screen leaves the
     * dialog to this screen) and offered in the upgrade dialog; otherwise the user is told the
     * store is up to date.
     */
    void showUpgradeResult(boolean available, UpgradeFileInfo info) {
        resetState();
        if (available && info != null) {
            UpgradeManager.getInstance(activity).updateUpgradeInfo(info, true);
            new UpgradeDialog(activity, info, false).tryShow();
        } else {
            Toast.makeText(activity, R.string.str_upgrade_latest, Toast.LENGTH_SHORT).show();
        }
    }

    void resetState() {
        state = 0;
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(200);
        fade.setAnimationListener(new HintHideListener(this));
        hintView.startAnimation(fade);
    }

    public void cancel() {
        if (controller != null) {
            controller.cancelTasks();
            controller = null;
        }
    }

    public void release() {
        hintView.clearAnimation();
    }
}
