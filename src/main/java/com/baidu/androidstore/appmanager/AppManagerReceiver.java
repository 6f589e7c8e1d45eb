/*
 * Routes app-manager broadcasts: the update alarm, update changes, auto-download control, deleted
 * update notifications, open and install requests from notifications, and results sent back by
 * AppSilentActionService. Results are dispatched by action code, installs to AppDownloadManager
 * and updates to AppManager, followed by a result notification on success and removal of the
 * pending package. A root-request result stores the root flag and, when another action was waiting
 * for root, rewrites the info and retries that action through installDownloadedApp.
 */
package com.baidu.androidstore.appmanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RootChecker;

public class AppManagerReceiver extends AlarmReceiver {
    private void startUpdateService(Context context) {
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * A result broadcast without an AppActionInfo extra is dropped.
     */
    private void handleSilentActionResult(Context context, Intent intent) {
        AppActionInfo info = intent.getParcelableExtra(AppSilentActionService.ACTION_INFO);
        if (info != null) {
            handleActionResult(context, info);
        }
    }

    private void handleActionResult(Context context, AppActionInfo info) {
        switch (info.action) {
            case AppSilentActionService.ACTION_INSTALL_APP:
                AppDownloadManager.getInstance(context).onAppActionResult(info);
                // Only successes notify; the last argument is false for installs and true for
                // updates.
                if (info.success) {
                    NotificationHelper.showAppResultNotification(context, info.appName,
                            AppManagerUtils.getPackageFromKey(info.key), false);
                }
                // The pending entry is cleared whether or not the action succeeded.
                AppManagerUtils.removePendingPackage(context, info.appName);
                break;

            case AppSilentActionService.ACTION_UPDATE_APP:
                AppManager.getInstance(context).onAppActionResult(info);
                if (info.success) {
                    NotificationHelper.showAppResultNotification(context, info.appName,
                            AppManagerUtils.getPackageFromKey(info.key), true);
                }
                AppManagerUtils.removePendingPackage(context, info.appName);
                break;

            // System-app installs also record a success or failure id, and on failure the error
            // message.
            case AppSilentActionService.ACTION_INSTALL_SYSTEM_APP:
                AppDownloadManager.getInstance(context).onAppActionResult(info);
                if (info.success) {
                    NotificationHelper.showAppResultNotification(context, info.appName,
                            AppManagerUtils.getPackageFromKey(info.key), false);
                    ActionDataManager.putInt(context, 82331205);
                } else {
                    ActionDataManager.putInt(context, 82331206);
                    ActionDataManager.setString(context, 68131113, info.errorMessage);
                }
                AppManagerUtils.removePendingPackage(context, info.appName);
                break;

            case AppSilentActionService.ACTION_UPDATE_SYSTEM_APP:
                AppManager.getInstance(context).onAppActionResult(info);
                if (info.success) {
                    NotificationHelper.showAppResultNotification(context, info.appName,
                            AppManagerUtils.getPackageFromKey(info.key), true);
                    ActionDataManager.putInt(context, 82331205);
                } else {
                    ActionDataManager.putInt(context, 82331206);
                    ActionDataManager.setString(context, 68131113, info.errorMessage);
                }
                AppManagerUtils.removePendingPackage(context, info.appName);

                break;

            // Remove and uninstall of a system app share this branch: the outcome picks both the
            // recorded id and the toast text, which includes the app name.
            case AppSilentActionService.ACTION_REMOVE_SYSTEM_APP:

            case AppSilentActionService.ACTION_UINSTALL_SYSTEM_APP:
                String toastText;
                if (info.success) {
                    ActionDataManager.putInt(context, 82331210);
                    toastText = context.getString(R.string.toast_uninstall_system_app_successfully,
                            info.appName);
                } else {
                    ActionDataManager.putInt(context, 82331211);
                    ActionDataManager.setString(context, 68131114,
                            info.errorMessage);
                    toastText = context.getString(R.string.toast_uninstall_system_app_failed,
                            info.appName);
                }
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                break;

            case AppSilentActionService.ACTION_REQUEST_ROOT:
                // The root flag is saved before any retry, so the retried action sees the new
                // state.
                RootChecker.setRootFlag(context, info.success);
                AppConfig config = AppConfig.getInstance(context);
                if (info.success) {
                    config.setRootAutoInstallRemind(true);
                    ActionDataManager.putInt(context, 82331200);
                } else {
                    ActionDataManager.putInt(context, 82331201);
                }

                // -1 means no action is waiting for root access
                if (info.nextAction != -1) {
                    if (info.success) {
                        // Auto-install is turned on only when root was granted and an action was
                        // waiting for it.
                        config.setRootAutoInstall(true);
                    }
                    // Moving nextAction into action and resetting nextAction to -1 turns the info
                    // into a plain action, so a later result for it is not chained again.
                    info.action = info.nextAction;
                    info.nextAction = -1;
                    retryAction(context, info);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Install codes reinstall the finished download task for info.key, update codes reinstall the
     * update info for that key, both keeping info.silent; all other codes, including uninstalls
     * and root requests, are ignored.
     */
    private void retryAction(Context context, AppActionInfo info) {
        switch (info.action) {
            case AppSilentActionService.ACTION_INSTALL_APP:

            case AppSilentActionService.ACTION_INSTALL_SYSTEM_APP:
                AppDownloadManager dm = AppDownloadManager.getInstance(context);
                AppManagerUtils.installDownloadedApp(context, dm.getFinishedTask(info.key), info.silent);
                break;

            case AppSilentActionService.ACTION_UPDATE_APP:
            case AppSilentActionService.ACTION_UPDATE_SYSTEM_APP:
                AppManager am = AppManager.getInstance(context);
                AppManagerUtils.installDownloadedApp(context, am.getUpdateInfo(info.key), info.silent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.d("UpdaterAlarmReceiver", "action: " + action);
        if ("com.baidu.androidstore.UPDATE_ALARM".equals(action)) {
            startUpdateService(context);
        } else if ("com.baidu.androidstore.UPDATE_CHANGED".equals(action)) {
            NotificationHelper.notifyUpdates(context);
        } else if ("com.baidu.androidstore.UPDATE_AUTO_DOWNLOAD_CANCEL".equals(action)) {
            AppManager.getInstance(context).cancelAutoDownload();
        } else if ("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT".equals(action)) {
            // Silent work resumes only when neither regular downloads nor update downloads are
            // running: a queued silent task pauses auto update download first, otherwise auto
            // download starts if Wi-Fi auto download is on, and then all silent downloads start.
            // Any active download pauses both kinds instead.
            if (!AppDownloadManager.getInstance(context).hasDownloading()
                    && !AppManager.getInstance(context).isDownloading()) {

                if (AppDownloadManager.getInstance(context).hasSilentTask()) {
                    AppManager.getInstance(context).pauseAutoDownload();
                } else if (AppConfig.getInstance(context).isAutoWifiDownload()) {
                    AppManager.getInstance(context).startAutoDownload();
                }
                AppDownloadManager.getInstance(context).silentDownloadAll();

            } else {
                AppManager.getInstance(context).pauseAutoDownload();
                // pause silent tasks
                AppDownloadManager.getInstance(context).pauseSilentTasks();
            }
        } else if ("com.baidu.androidstore.UPDATE_NOTIFICATION_DELETE".equals(action)) {
            AppConfig config = AppConfig.getInstance(context);
            // update_type defaults to 1; types 1 and 2 also add one to the cancel count, type 3
            // only records an id, and other values do nothing.
            int updateType = intent.getIntExtra("update_type", 1);
            if (updateType == 1) {
                ActionDataManager.putInt(context, 82331115);
                config.setUpdateNotifCancelCount(config.getUpdateNotifCancelCount() + 1);
            } else if (updateType == 2) {
                ActionDataManager.putInt(context, 82331168);
                config.setUpdateNotifCancelCount(config.getUpdateNotifCancelCount() + 1);
            } else if (updateType == 3) {
                ActionDataManager.putInt(context, 82331274);
            }
        } else if ("com.baidu.androidstore.APP_MANAGER_OPEN_APP".equals(action)) {
            String pkgName = intent.getStringExtra("package_name");
            if (!TextUtils.isEmpty(pkgName)) {
                AppManagerUtils.openInstalledApp(context, pkgName);
            }
        } else if (AppSilentActionService.ACTION_RESULT.equals(action)) {
            handleSilentActionResult(context, intent);
        } else if ("com.baidu.androidstore.APP_MANAGER_INSTALL_APP".equals(action)) {
            String apkFile = intent.getStringExtra("apk_path");
            String pkgName = intent.getStringExtra("package_name");
            // -1 means there is no notification to cancel.
            int notifId = intent.getIntExtra("notif_id", -1);
            // 取消当前正在显示的通知
            if (notifId != -1) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifId);
            }

            // An empty apk path skips the install, but the push statistics below still run.
            if (!TextUtils.isEmpty(apkFile)) {
                AppManagerUtils.installApkFile(context, apkFile, pkgName);
            }

            int startByWho = intent.getIntExtra("start_by_who", -1);
            // For this start source the push message id, defaulting to 0, is reported: a base id
            // plus the normalized message id is recorded, and action 2 goes to
            // NotifyActionReporter.
            if (startByWho == 1002) {
                int msgId = intent.getIntExtra("push_msg_id", 0);
                ActionDataManager.putInt(context, 82331174);
                ActionDataManager.putInt(context, 83851000 + StatsId.normalizeId(msgId));
                NotifyActionReporter.getInstance(context).reportAction(msgId, 2);
            }
        }
    }
}
