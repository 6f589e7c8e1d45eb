/*
 * Turns the popup feature on through a shared PopupConfig, schedules the broadcast alarms handled
 * by PopupWindowReceiver, and reports popup shows and clicks as action strings. start calls
 * setEnabled before starting PopupWindowService, so the enabled flag, first-start time and both
 * alarms are in place before the service runs. recordShow and recordClick build the same
 * "kind|event" string under different action ids, and only recordShow raises the stored show
 * count.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;

public class PopupWindowHelper {

    /**
     * A null context makes this a no-op.
     */
    public static void start(Context context) {
        if (context != null) {
            setEnabled(context, true);
            PopupWindowService.start(context, "com.baidu.androidstore.KEEP_POPUP_SERVICE");
        }
    }

    public static void recordShow(Context context, PopupType popupType, String eventName, String type) {
        PopupConfig config = PopupConfig.getInstance(context);
        // Read-then-write on the shared config: each recorded show adds one to the stored count.
        config.setPopupTimes(config.getPopupTimes() + 1);

        StringBuilder sb = new StringBuilder();
        // FLOATING_VIEW uses the caller's type string as the label, the other kinds a fixed one;
        // for example LIGHTUP_SCREEN with event "x" records "lightscreen|x".
        switch (popupType) {
            case NOTIFICATION:
                sb.append("notification");
                break;
            case LIGHTUP_SCREEN:
                sb.append("lightscreen");
                break;
            case FLOATING_VIEW:
                sb.append(type);
                break;
        }

        //记录弹窗类型
        sb.append("|").append(eventName);
        ActionDataManager.setString(context, 68131306, sb.toString());
    }

    public static void scheduleAlarm(Context context, String action, long when) {
        Intent intent = new Intent(action);
        intent.setClass(context, PopupWindowReceiver.class);
        // The pending intent is cancelled before scheduling, so a repeat call for the same action
        // replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = AlarmIntents.getBroadcastIntent(context, 0, intent, 0);
        AlarmHelper alarmHelper = AlarmHelper.create(context);
        alarmHelper.cancelAlarm(pendingIntent);
        alarmHelper.scheduleOnce(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    public static boolean setEnabled(Context context, boolean enabled) {
        PopupConfig config = PopupConfig.getInstance(context);

        config.setSdkWorking(enabled);

        if (enabled) {

            long first = config.getFirstStartWorkTime();
            long now = System.currentTimeMillis();

            // The first-start time is set only when none is stored (zero or less) or when the
            // clock now reads earlier than the stored value.
            if (first <= 0 || now < first) {
                config.setFirstStartWorkTime(now);
            }

            // Try to start the popup service again in three hours
            long daySecond = 1 * 3600 * 3 * 1000;
            // daySecond holds 3 × 3600 × 1000 = 10,800,000 ms, a delay rather than a day.
            scheduleAlarm(context, "com.baidu.androidstore.ACTION_TIME_UP_START_POPUPSERVICE",
                    System.currentTimeMillis() + daySecond);

            // Schedule clearing of the popup show count
            DeviceUtils.registerAlarm(context, PopupWindowReceiver.class,
                    "com.baidu.androidstore.ACTION_TIME_UP_CLEAR_POPUPTIMES");
        }

        // The argument comes back unchanged; passing false only clears the flag and leaves any
        // scheduled alarms in place.
        return enabled;
    }


    /**
     * Same label rules as recordShow, but under a different action id and without touching the
     * show count.
     */
    public static void recordClick(Context context, PopupType popupType, String eventName, String type) {
        StringBuilder sb = new StringBuilder();
        switch (popupType) {
            case NOTIFICATION:
                sb.append("notification");
                break;
            case LIGHTUP_SCREEN:
                sb.append("lightscreen");
                break;
            case FLOATING_VIEW:
                sb.append(type);
                break;
        }

        sb.append("|").append(eventName);
        ActionDataManager.setString(context, 68131307, sb.toString());
    }

    /**
     * Reads the flag that setEnabled writes.
     */
    public static boolean isEnabled(Context context) {
        PopupConfig config = PopupConfig.getInstance(context);
        return config.isSdkWorking();
    }
}
