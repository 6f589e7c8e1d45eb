/*
 * Background service that asks the server for upgrade info when a check is due and stops itself
 * afterwards. Results come back through UpgradeListener: success records the check time and stores
 * the new info, and failure only stops the service.
 */
package com.baidu.androidstore.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.androidstore.config.AppConfig;

public class UpgradeService extends Service implements UpgradeListener {

  private AppConfig preferences;
  private UpgradeManager upgradeManager;
  private UpgradeController upgradeChecker;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    preferences = AppConfig.getInstance(this);
    upgradeManager = UpgradeManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (upgradeChecker != null) {
      upgradeChecker.cancelTasks();
      upgradeChecker = null;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The default interval is 43,200,000 ms, twelve hours; an intent can replace it and force a
    // check.
    long lastTime = preferences.getLastCheckUpgradeTime();
    long checkInterval = 43200000L;
    long currentTimeMillis = System.currentTimeMillis();
    // 如果当前本地缓存的version不等于服务器端的signature，则立即请求升级。
    String localVersion = upgradeManager.getCurrentVersion();
    UpgradeFileInfo localInfo = upgradeManager.getCurrentInfo();
    // A check is forced when the cached info is valid but its signature differs from the local
    // version.
    boolean mustCheck =
        (localInfo != null) && localInfo.isValid()
            && (!TextUtils.equals(localVersion, localInfo.signature));
    // With START_STICKY the system may restart the service with a null intent, so the extras are
    // read only when an intent is present.
    if (intent != null) {
      mustCheck |= intent.getBooleanExtra("must_check", false);
      checkInterval = intent.getLongExtra("check_interval", 43200000L);
    }

    // Runs when forced, never checked before, or when more than the interval minus one second has
    // passed; with twelve hours, 43,199,500 ms since the last check is enough.
    if (mustCheck || (lastTime <= 0) || ((currentTimeMillis - lastTime) > (checkInterval - 1000))) {
      String signatureMd5 = upgradeManager.getSignatureMd5();
      String apkMd5 = upgradeManager.getApkMd5();
      // Any earlier query is cancelled so only one runs at a time.
      if (upgradeChecker != null) {
        upgradeChecker.cancelTasks();
      }
      upgradeChecker = new UpgradeController(this, 0, this);
      upgradeChecker.startUpgradeInfoQuery(localVersion, signatureMd5, apkMd5);
    } else {
      stopSelf();
    }
    return START_STICKY;
  }

  @Override
  public void onCheckFailed() {
    // The check time is not recorded, so the next start is still due.
    stopSelf();
  }

  @Override
  public void onUpgradeAvailable(boolean isForce,
      UpgradeFileInfo upgradeOv) {
    long currentTimeMillis = System.currentTimeMillis();
    preferences.setLastCheckUpgradeTime(currentTimeMillis);
    upgradeManager.updateUpgradeInfo(upgradeOv, false);
    stopSelf();
  }
}
