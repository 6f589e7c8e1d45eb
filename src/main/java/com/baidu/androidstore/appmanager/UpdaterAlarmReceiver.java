/*
 * Broadcast receiver whose onReceive does nothing with the delivered intent.
 */
package com.baidu.androidstore.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdaterAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
