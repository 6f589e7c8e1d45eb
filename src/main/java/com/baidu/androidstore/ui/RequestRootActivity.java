/*
 * Asks the user whether the store may use root access to install apps silently, then carries out
 * the queued install actions in one of two ways. Each intent, whether delivered on create or later
 * through onNewIntent, adds one AppActionInfo to the actions list. Confirming turns the first
 * pending action into a root check that carries its original action, installs the rest with root,
 * and broadcasts action 7 with success true. Cancelling installs the same download or update tasks
 * the normal way and broadcasts action 7 with success false. Every dialog exit sets silent install
 * mode and finishes the activity after a short delay.
 */
package com.baidu.androidstore.ui;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppActionInfo;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppSilentActionService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.ArrayList;

public class RequestRootActivity extends Activity {

    /**
     * Created in onCreate before the first intent is read; it may hold null entries when an intent
     * has no "action_info" extra.
     */
    private ArrayList<AppActionInfo> actions;
    private Dialog dialog;

    /**
     * Example: for actions [A with action 2, B with action 3], A is sent to AppSilentActionService
     * as action 6 with nextAction 2, while B's update task is installed directly with root access.
     * Entries after the first with codes other than 2 or 3 do nothing.
     */
    final void runSilentActions() {
        AppActionInfo checkRootInfo;
        // Only the zero state matters: after the first non-null pending action, a null entry or an
        // action-6 entry, no later action is converted into a root check.
        int skip = 0;

        for (AppActionInfo action : actions) {
            if (action != null && action.action != 6) {
                if (skip == 0 && action.action != 6) {
                    // the first pending action becomes a root check that remembers its original action
                    skip++;
                    int originalAction = action.action;
                    action.action = 6;
                    action.nextAction = originalAction;
                    AppSilentActionService.startAction(this, action);
                } else {
                    if (action.action == 2) {
                        AppDownloadTask finishedTask =
                                AppDownloadManager.getInstance(this).getFinishedTask(action.key);
                        AppManagerUtils.installApkWithRootAccess(this, finishedTask,
                                action.silent);
                    } else if (action.action == 3) {
                        AppDownloadTask task =
                                AppManager.getInstance(this).getUpdateInfo(action.key);
                        AppManagerUtils.installApkWithRootAccess(this, task, action.silent);
                    }
                }
            } else {
                // A null entry, or one already set to 6, starts a fresh, empty root-check action
                // instead.
                skip++;
                checkRootInfo = new AppActionInfo();
                checkRootInfo.action = 6;
                AppSilentActionService.startAction(this, checkRootInfo);
            }
        }

        // Sent after the loop, so it reports the user's confirmation rather than the outcome of
        // the actions started above.
        checkRootInfo = new AppActionInfo();
        checkRootInfo.action = 7;
        checkRootInfo.success = true;
        sendActionResult(checkRootInfo);
    }

    /**
     * getParcelableExtra may return null; that null is appended as is and is handled by the null
     * checks in both action loops.
     */
    private void addActionFromIntent(Intent intent) {
        if (intent != null) {
            final AppActionInfo info = intent.getParcelableExtra("action_info");
            actions.add(info);
        }
    }

    private void sendActionResult(AppActionInfo info) {
        try {
            Intent i = new Intent("com.baidu.androidstore.APP_SILENT_ACTION_RESULT");
            i.putExtra("action_info", info);
            sendBroadcast(i);
        } catch (BadParcelableException e) {
            Intent i = new Intent("com.baidu.androidstore.APP_SILENT_ACTION_RESULT");
            i.putExtra("action_info", info);
            i.setExtrasClassLoader(AppActionInfo.class.getClassLoader());
            sendBroadcast(i);
        }
    }

    /**
     * Empty keys and action codes other than 2 and 3 leave task null, so those entries are skipped
     * without any install.
     */
    final void applyActions() {
        for (AppActionInfo action : actions) {
            AppDownloadTask task = null;
            if (action == null) {
                continue;
            }
            if (action.action == 2) {
                if (!TextUtils.isEmpty(action.key)) {
                    task = AppDownloadManager.getInstance(this).getFinishedTask(action.key);
                } else {
                    task = null;
                }
            } else if (action.action == 3) {
                if (!TextUtils.isEmpty(action.key)) {
                    task = AppManager.getInstance(this).getUpdateInfo(action.key);
                } else {
                    task = null;
                }
            }

            if (task != null) {
                AppManagerUtils.installApkAndNotify(this, task, false);
            }
        }

        AppActionInfo checkRootInfo = new AppActionInfo();
        checkRootInfo.action = 7;
        checkRootInfo.success = false;
        sendActionResult(checkRootInfo);
    }

    /**
     * Waits 200 ms on the main handler; overridePendingTransition with 0, 0 removes the close
     * animation.
     */
    final void finishDelayed() {
        UiUtils2.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RequestRootActivity.this.finish();

                overridePendingTransition(0, 0);
            }
        }, 200);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy only once UiUtils2 reports that its config is
        // initialized; otherwise the plain context is used.
        if (UiUtils2.isConfigInitialized()) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
            return;
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actions = new ArrayList<AppActionInfo>();
        addActionFromIntent(getIntent());

        StoreDialogBuilder builder = new StoreDialogBuilder(this);
        builder.setIcon(R.drawable.dialog_orange_icon);
        builder.setTitle(R.string.alert_dialog_title);
        // Not cancelable, so back or an outside touch cannot close the dialog without a choice.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_request_root_message);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppManagerUtils.setSilentInstallMode(true);
                ActionDataManager.putInt(RequestRootActivity.this, 82331202);
                // Confirming resets the stored cancel count to zero, while cancelling increments
                // it by one.
                AppConfig.getInstance(RequestRootActivity.this).setCancelRequestRootCount(0);
                runSilentActions();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Silent install mode is set to true on every exit path, including cancel.
                AppManagerUtils.setSilentInstallMode(true);
                AppConfig config = AppConfig.getInstance(RequestRootActivity.this);
                config.setCancelRequestRootCount(config.getCancelRequestRootCount() + 1);
                ActionDataManager.putInt(RequestRootActivity.this, 82331203);
                applyActions();
                finishDelayed();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for any dismissal of the dialog and schedules the same delayed finish as
                // the buttons.
                AppManagerUtils.setSilentInstallMode(true);
                finishDelayed();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Appends to the same list that the dialog's buttons will process, so actions arriving
        // while the dialog is showing are handled together.
        addActionFromIntent(intent);
    }

}
