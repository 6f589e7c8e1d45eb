/*
 * Receives alarm broadcasts and passes each intent straight to AlarmIntents.onAlarm.
 */
package com.baidu.androidstore.g.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmIntents.onAlarm(intent);
    }
}
