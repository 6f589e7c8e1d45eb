/*
 * On each start command, shows or cancels the permanent notification according to a global switch
 * and the user setting. It then sets an inexact repeating alarm that broadcasts UPDATE_ALARM to
 * AppManagerReceiver. Returning START_STICKY asks the system to recreate the service after killing
 * it.
 */
package com.baidu.androidstore.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.androidstore.appmanager.AppManagerReceiver;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.settings.PermanentNotificationControl;
import com.baidu.androidstore.ui.notification.NotificationHelper;

/**
 * The store's background service: it shows or removes the permanent notification as the
 * settings say, and keeps the update-check alarm (UPDATE_ALARM to AppManagerReceiver) set.
 */
public class StoreService extends Service {

    /**
     * The broadcast also names AppManagerReceiver as its explicit target class.
     */
    public static final String UPDATE_ALARM = "com.baidu.androidstore.UPDATE_ALARM";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppConfig config = AppConfig.getInstance(this);
        // Both the static switch and the saved setting must be on; otherwise any notification
        // already shown is removed.
        if (PermanentNotificationControl.enabled && config.isShowPermanentNotification()) {
            NotificationHelper.showPermanentNotification(this);
        } else {
            NotificationHelper.cancelPermanentNotification(this);
        }
        scheduleUpdateCheck(config.getCheckUpdateInterval());
        return START_STICKY;
    }

    private void scheduleUpdateCheck(long interval) {
        AlarmHelper alarms = AlarmHelper.create(this);
        // With no alarm helper, or with a zero or negative interval, no alarm is set here.
        if (alarms == null || interval <= 0) {
            return;
        }
        Intent intent = new Intent(UPDATE_ALARM);
        intent.setClass(this, AppManagerReceiver.class);
        PendingIntent pi = AlarmIntents.getBroadcastIntent(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC does not wake the device. The first check comes one interval from now: an interval
        // of 3600000 ms gives one hour, then roughly every hour after that.
        alarms.scheduleInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval,
                interval, pi);
    }
}
