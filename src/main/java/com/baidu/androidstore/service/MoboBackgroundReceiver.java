package com.baidu.androidstore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts StoreService after boot and when the user unlocks the device.
 */
public class MoboBackgroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, StoreService.class));
    }
}
