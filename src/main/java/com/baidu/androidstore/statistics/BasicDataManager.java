package com.baidu.androidstore.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.procmo.ProcessMonitor;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.startup.CrashHandler;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiHandler;

import java.util.Calendar;
import java.util.TimeZone;

public class BasicDataManager implements UploadCallback, StatisticsWriterListener {

  private static BasicDataManager instance;

  private RecordStatistics basicData;
  private RecordStatistics backupData;

  Context context;
  private StatisticsWriter uploader;
  private AppPrefs settings;
  private StatisticsUploader reporter;

  private final Object lock = new Object();

  private volatile boolean reportPending = false;
  volatile boolean uploading = false;

  private BasicDataManager(Context context) {
    this.context = context;

    settings = AppPrefs.getInstance(this.context);
    uploader = new StatisticsWriter(this.context, this);
    basicData = new RecordStatistics(this.context,
        "basicdata", uploader);
    backupData = new RecordStatistics(this.context,
        "basicdatabak", null);
    reporter = new StatisticsUploader(this);
    reporter.setGzipEnabled(true);

    initSettings();
  }

  public static synchronized BasicDataManager getInstance(Context context) {
    if (instance == null) {
      instance = new BasicDataManager(context.getApplicationContext());
    }
    return instance;
  }

  private void scheduleRecycle(long interval) {
    AlarmHelper ah = AlarmHelper.create(context);

    Intent intent = new Intent("com.baidu.androidstore.RECYCLE_REPORT_BASIC_DATA");
    intent.setClassName(context.getPackageName(), StatisticsReceiver.class.getName());

    PendingIntent pi = AlarmIntents.getBroadcastIntent(context, 84542343,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);

    ah.scheduleRepeating(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + interval, interval, pi);
  }

  private void scheduleCheckUpload(long delay) {
    AlarmHelper ah = AlarmHelper.create(context);

    Intent intent = new Intent("com.baidu.androidstore.CHECK_BASIC_DATA_UPLOAD");
    intent.setClassName(context.getPackageName(), StatisticsReceiver.class.getName());

    PendingIntent pi = AlarmIntents.getBroadcastIntent(
        context, 55236596,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);

    ah.scheduleOnce(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + delay, pi);
  }

  private void initSettings() {
    initExpireTime();
    initChannel();
    scheduleRecycle(21600000L);
  }

  private void initChannel() {
    if (TextUtils.isEmpty(settings.getLastVersionName())) {
      String utmChannel = AppConfig.getInstance(context).getAppVersion();
      if (!TextUtils.isEmpty(utmChannel)) {
        settings.setLastVersionName(utmChannel);
      } else {
        String version = DeviceUtils.getVersionName(context);
        settings.setLastVersionName(version);
      }
    }
  }

  private void initExpireTime() {
    if (settings.getTodayEndTime() == 0) {
      long expireTime = computeExpireMillis();
      settings.setTodayEndTime(expireTime);
    }
  }

  private long computeExpireMillis() {
    Calendar calendar = Calendar.getInstance();
    TimeZone tz = TimeZone.getTimeZone("GMT+0800");
    calendar.setTimeZone(tz);
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DATE), 23, 59, 59);
    return calendar.getTimeInMillis();
  }

  private boolean checkDayRollover() {
    boolean dayRolled = false;
    long now = System.currentTimeMillis();
    long endTime = settings.getTodayEndTime();

    if (now > endTime || now <= endTime - 86400000L) {
      // Clear today flags
      settings.setHasEffectiveToday(false);
      settings.setHasActiveToday(false);

      // Reset the end of today
      long newEndTime = computeExpireMillis();
      settings.setTodayEndTime(newEndTime);

      // Notify today's statistic data has changed
      StatisticsDispatcher.getInstance().dispatchRefresh();

      // Schedule a timer to do recycle work
      if (now <= endTime - 86400000L) {
        scheduleRecycle(21600000L);
      }

      dayRolled = true;
    }

    return dayRolled;
  }

  final void reportBasicData() {
    ActiveStatistics stats = new ActiveStatistics();
    stats.collect(context);
    currentData().add(stats);
    flushUploader();

    // Clear download records
    DownloadStatsCounter.getInstance(context).reset();
  }

  private void flushUploader() {
    uploader.flush();
  }

  private RecordStatistics currentData() {
    synchronized (lock) {
      return basicData;
    }
  }

  private boolean swapBackup() {
    boolean swap = false;
    synchronized (lock) {
      if (basicData.rename("basicdatabak")) {
        backupData = basicData;
        basicData = new RecordStatistics(context,
            "basicdata", uploader);
        swap = true;
      }
    }
    return swap;
  }

  private void releaseBackup() {
    synchronized (lock) {
      if (backupData != null) {
        backupData.delete();
        backupData = null;
      }
    }
  }

  public void sendUninstallFeedback() {
    UninstallStatistics statistics = new UninstallStatistics();
    statistics.collect(context);

    String url = "http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_get_msg.cgi"
        + statistics.buildQueryString();
    Logger.log("StatisticsBasicData", "init uninstall feedback url=" + url);

    String packageName = context.getPackageName();
    String messageKey = DeviceUtils.base64(packageName.getBytes());

    try {
      new ProcessMonitor(context, messageKey, url, "", 0).start();
    } catch (Throwable e) {
      // Ignore
    }
  }

  @Override
  public void onWritten(StatisticsWriter writer) {
    if (uploading) {
      uploading = false;
      UiHandler.post(new Runnable() {
        @Override
        public void run() {
          uploadPending();
        }
      });
    } else {
      scheduleCheckUpload(8000L);
    }
  }

  @Override
  public void onOverflow(StatisticsWriter writer) {
    // Do nothing
  }

  @Override
  public void onSuccess() {
    releaseBackup();
    if (reportPending) {
      reportPending = false;
      scheduleCheckUpload(8000L);
    }
  }

  @Override
  public void onFailure() {
    scheduleCheckUpload(1200000L);
  }

  @Override
  public void onNoData() {
    // Do nothing
  }

  public void reportInstalledOnce() {
    if (!settings.hasActivation()) {
      ActivationStatistics stats = new ActivationStatistics();
      stats.collect(context);
      currentData().add(stats);
      settings.markActivated();
    }
  }

  public void reportActivated() {
    checkDayRollover();
    if (!settings.hasActiveToday()) {
      ActiveStatistics stats = new ActiveStatistics();
      stats.collect(context);
      currentData().add(stats);
      flushUploader();

      // Clear download records
      DownloadStatsCounter.getInstance(context).reset();

      settings.setHasActiveToday(true);
    }
  }

  public void reportUpdate() {
    checkDayRollover();
    if (!settings.hasEffectiveToday()) {
      EffectiveStatistics stats = new EffectiveStatistics();
      stats.collect(context);
      currentData().add(stats);
      settings.setHasEffectiveToday(true);
    }
  }

  void reportChannel() {
    UpdateStatistics stats = new UpdateStatistics();
    stats.collect(context);
    currentData().add(stats);
    String versionName = DeviceUtils.getVersionName(context);
    settings.setLastVersionName(versionName);
  }

  void reportSession() {
    checkDayRollover();
    reportBasicData();
    CrashHandler.uploadPendingCrashes(context);
    StatisticsDispatcher.getInstance().dispatchTick(21600000L);
  }

  public void postUploadDelayed() {
    UiHandler.postDelayed(recycleTask, 1000L);
  }

  public void postUploadLater() {
    UiHandler.postDelayed(checkUploadTask, 1500L);
  }

  private Runnable recycleTask = new Runnable() {

    @Override
    public void run() {
      if (DownloadStatsCounter.getInstance(context).hasRecords()) {
        uploading = true;
        reportBasicData();
      } else {
        uploadPending();
      }

      CrashHandler.uploadPendingCrashes(context);
    }
  };

  private Runnable checkUploadTask = new Runnable() {

    @Override
    public void run() {
      AppPrefs prefs = AppPrefs.getInstance(context);
      if (prefs.isUploadWaitingNetwork()) {
        prefs.setUploadWaitingNetwork(false);
        uploadPending();
      }
    }
  };

  public synchronized void uploadPending() {
    if (!DeviceUtils.isNetworkAvailable(context)) {
      AppPrefs.getInstance(context).setUploadWaitingNetwork(true);
      return;
    }

    flushUploader();

    if (backupData != null && backupData.exists()) {
      reporter.upload("http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_msg.cgi?type=basicdata&version=1",
          backupData);
      if (basicData.exists()) {
        reportPending = true;
      }
    } else if (basicData.exists()) {
      if (swapBackup()) {
        reporter.upload("http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_msg.cgi?type=basicdata&version=1",
            backupData);
      }
    }
  }
}
