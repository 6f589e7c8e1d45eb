/*
 * Wraps the system AlarmManager, obtained through the create factory, and passes each call's
 * arguments unchanged to the matching AlarmManager method.
 */
package com.baidu.androidstore.g.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmHelper {
    private AlarmManager alarmManager;

    private AlarmHelper(AlarmManager aAlarmManager) {
        alarmManager = aAlarmManager;
    }

    public static AlarmHelper create(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return new AlarmHelper(alarmManager);
    }

    public void scheduleRepeating(int eventType, long triggerAtTime, long interval, PendingIntent pi) {
        alarmManager.setRepeating(eventType, triggerAtTime, interval, pi);
    }

    public void scheduleOnce(int eventType, long triggerAtTime, PendingIntent pi) {
        alarmManager.set(eventType, triggerAtTime, pi);
    }

    /**
     * Removes any alarm whose PendingIntent matches pi.
     */
    public void cancelAlarm(PendingIntent pi) {
        alarmManager.cancel(pi);
    }

    /**
     * The system may batch these alarms, so trigger times can drift from triggerAtTime and
     * interval.
     */
    public void scheduleInexactRepeating(int eventType, long triggerAtTime, long interval, PendingIntent pi) {
        alarmManager.setInexactRepeating(eventType, triggerAtTime, interval, pi);
    }
}
