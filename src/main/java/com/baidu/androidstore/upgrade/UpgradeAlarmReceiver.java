/*
 * Handles alarm and notification intents for the app's own upgrade. An alarm starts UpgradeService
 * to query the server. It then either installs a package already downloaded in the background or
 * shows an upgrade notification. Tapping the notification opens the matching download or update
 * screen and removes the notification, while deleting it only records a statistic.
 */
package com.baidu.androidstore.upgrade;

import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.DownloadResult;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.notification.BaseNotification;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RootChecker;

public class UpgradeAlarmReceiver extends AlarmReceiver {

  private void startUpgradeService(Context context) {
    Intent intent = new Intent(context, UpgradeService.class);
    context.startService(intent);
  }

  /**
   * A finished background download is installed at once when isSystemAppInstalled or isRootRefused
   * holds, and nothing else happens. Otherwise, when an upgrade is needed, the notification is
   * throttled by the interval from the current info.
   */
  private void checkAndNotifyUpgrade(Context context) {
    Logger.log("UpgradeAlarmReceiver", "checkAndNotifyUpgrade");
    UpgradeManager manager = UpgradeManager.getInstance(context);
    if (AppManagerUtils.isSystemAppInstalled(context) || RootChecker.isRootRefused(context)) {
      AppDownloadTask installedApp = manager.getInstalledApp();
      if ((installedApp != null) && installedApp.isBackgroundDownloaded()) {
        AppManagerUtils.installDownloadedApp(context, installedApp, false);
        Logger.log("UpgradeAlarmReceiver", "install upgrade package right now!");
        return;
      }
    }

    if (UpgradeManager.getInstance(context).isUpgradeNeeded()) {
      Logger.log("UpgradeAlarmReceiver", "need show upgrade version notification");
      UpgradeFileInfo currentInfo = manager.getCurrentInfo();
      long lastNotifyTime = AppConfig.getInstance(context).getLastNotifiUpgradeTime();
      long notifyInterval = currentInfo.getLaterInterval(context);
      long currentTime = System.currentTimeMillis();
      // Skips when an earlier notice exists and no more than the interval minus one second has
      // passed. With an interval of 86,400,000 ms, 86,000,000 ms since the last notice skips,
      // while 86,399,500 ms shows it, so an alarm arriving up to a second early still counts.
      if ((lastNotifyTime > 0) && ((currentTime - lastNotifyTime) <= (notifyInterval - 1000))) {
        Logger.log("UpgradeAlarmReceiver",
            "no need show upgrade version notification, not touch time");
      } else {
        new UpgradeNotification(context).show();
        Logger.log("UpgradeAlarmReceiver", "show upgrade version notification");
      }
    }
  }

  /**
   * Starts the upgrade download or install and opens the screen that matches the result; any other
   * result opens nothing.
   */
  private void openDownloadOrUpdateScreen(Context context) {
    DownloadResult result =
        DownloadUtils.downloadOrInstallUpgrade(context,
            UpgradeManager.getInstance(context).getCurrentInfo());

    switch (result) {
      case DOWNLOADING:
      case DOWNLOAD_OPT_STARTUP_BY_DOWNLOAD:
        AppDownloadActivity.start(context, 0);
        break;
      case UPDATING:
      case DOWNLOAD_OPT_STARTUP_BY_UPDATE:
        AppUpdateActivity.start(context, 1);
        break;
      case DOWNLOAD_MUST_STARTUP:
        MainActivity.startAtTabWithListId(context, 0,
            Intent.FLAG_ACTIVITY_NEW_TASK);
        break;
      default:
        break;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or an unknown action is ignored.
    if (intent != null) {
      String action = intent.getAction();
      Logger.log("UpgradeAlarmReceiver", "action: " + action);
      if ("com.baidu.androidstore.UPGRADE_ALARM".equals(action)) {
        startUpgradeService(context);
        checkAndNotifyUpgrade(context);
      } else if ("com.baidu.androidstore.UPGRADE_INSTALL".equals(action)
          || "com.baidu.androidstore.UPGRADE_INSTALL_FNA".equals(action)) {
        ActionDataManager.putInt(context, 82331171);
        openDownloadOrUpdateScreen(context);

        // 下载或安装时，立即删除通知
        new UpgradeNotification(context).cancel();
        
        // Only the FNA variant also collapses the status bar.
        if ("com.baidu.androidstore.UPGRADE_INSTALL_FNA".equals(action)) {
          BaseNotification.collapseStatusBar(context);
        }
        
      } else if ("com.baidu.androidstore.UPGRADE_NOTIFICATION_DELETE".equals(action)) {
        ActionDataManager.putInt(context, 82331172);
      } else if ("com.baidu.androidstore.UPGRADE_NOTIFICATION_SHOW".equals(action)) {
        checkAndNotifyUpgrade(context);
      }
    }
  }
}
