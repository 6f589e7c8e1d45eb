package com.baidu.androidstore.ads.fb.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.ads.fb.AdsReceiver;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;

/**
 * The alarm of the ad notification: once a day AdsReceiver gets
 * com.baidu.androidstore.ads.fb.notification.show and shows an ad of the "notification" placement.
 * It is set only while the ad config has that placement.
 */
public class AdNotificationScheduler {

    private static PendingIntent buildIntent(Context context) {
        Intent intent = new Intent("com.baidu.androidstore.ads.fb.notification.show");
        intent.setClassName(context.getPackageName(), AdsReceiver.class.getName());
        return AlarmIntents.getBroadcastIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void scheduleNotification(Context context) {
        if (!PlacementRegistry.placements.containsKey("notification")) {
            cancelNotification(context);
            return;
        }
        long interval = AlarmManager.INTERVAL_DAY;
        AlarmHelper.create(context).scheduleRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + interval, interval, buildIntent(context));
    }

    public void cancelNotification(Context context) {
        AlarmHelper.create(context).cancelAlarm(buildIntent(context));
    }
}
