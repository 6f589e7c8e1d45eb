/*
 * Builds broadcast PendingIntents for scheduling alarms and holds the static onAlarm entry point
 * that AlarmReceiver calls.
 */
package com.baidu.androidstore.g.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmIntents {
    public static PendingIntent getBroadcastIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static void onAlarm(Intent intent) {

    }

}
