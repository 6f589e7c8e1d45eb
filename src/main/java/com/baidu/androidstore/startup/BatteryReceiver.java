/*
 * Keeps a StatusMonitor's battery fields current from battery broadcasts; the charge fraction is
 * batteryLevel / batteryScale.
 */
package com.baidu.androidstore.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Copies the level and scale of every battery broadcast into the monitor.
 */
public class BatteryReceiver extends BroadcastReceiver {

    final StatusMonitor monitor;

    public BatteryReceiver(StatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        monitor.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // A missing extra gives level 0 and scale 100, which reads as 0%; level 45 with scale 100
        // reads as 45%.
        monitor.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
