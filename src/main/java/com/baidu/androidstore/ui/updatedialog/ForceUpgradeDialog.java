/*
 * Variant of the upgrade prompt with its own message dialog and header, whose buttons either log a
 * statistic or start the upgrade download. It reuses the parent's registry check, progress dialog
 * and retry flow, and passes false as forceUpdate to the parent. Once the download reaches FINISH,
 * the parent's state listener calls tryShow, which this class overrides to reopen its own dialog.
 */
package com.baidu.androidstore.ui.updatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.DownloadResult;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.utils.ExitKeyListener;
import com.baidu.androidstore.widget.StoreDialogBuilder;

public class ForceUpgradeDialog extends UpgradeDialog {
    private String message;
    private StoreDialogBuilder builder;
    private Dialog forceDialog;

    public ForceUpgradeDialog(Activity activity, UpgradeFileInfo upgradeInfo, String message) {
        super(activity, upgradeInfo, false);
        this.message = message;
    }

    private void buildFeaturesDialog() {
        builder = new StoreDialogBuilder(activity);
        builder.setMessage(message);
        builder.setHeaderView(LayoutInflater.from(activity).inflate(
                R.layout.dialog_force_upgrade_header, null));
        builder.setNegativeButton(R.string.dialog_button_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The later button only logs a statistic and changes no upgrade state
                        // here.
                        ActionDataManager.putInt(activity, 82331434);
                    }
                });
        builder.setPositiveButton(R.string.dialog_button_update_now,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionDataManager.putInt(activity, 82331435);
                        DownloadResult result = DownloadUtils
                                .downloadOrInstallUpgrade(activity, upgradeInfo);
                        // Only a download or update that is now running swaps this dialog for the
                        // parent's progress dialog; any other result opens no progress dialog.
                        if (result.isDownloadingOrUpdating()) {
                            dismissAll();
                            progressDialog = createProgressDialog(activity,
                                    upgradeInfo);
                            progressDialog.show();
                        }
                    }
                });
        // With cancel turned off, key events are left to ExitKeyListener.
        builder.setCancelable(false);
        builder.setOnKeyListener(new ExitKeyListener(activity, null));
    }

    @Override
    public boolean tryShow() {
        boolean showed = false;
        // hideAll comes before allowedToShow so that this instance's own progress or retry dialog,
        // closed here, no longer counts as showing when the registry scans its dialogs.
        hideAll();
        if (allowedToShow()) {
            // Rebuilt when either is missing, which after a dismissAll means a fresh builder and
            // header view.
            if (builder == null || forceDialog == null) {
                buildFeaturesDialog();
            }
            if (forceDialog == null) {
                forceDialog = builder.create();
            }
            if (activity != null && !activity.isFinishing()) {
                forceDialog.show();
                showed = true;
            }
        }
        return showed;
    }

    @Override
    protected void dismissAll() {
        super.dismissAll();
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
            // Cleared so the next show builds a fresh builder and dialog: the old header view
            // stays in this dialog.
            forceDialog = null;
        }
    }
}
