/*
 * Receiver for the media broadcasts StatusMonitor registers. Whatever the action, it re-reads the
 * external storage state from Environment and stores it in the monitor's cached field.
 */
package com.baidu.androidstore.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

public class StorageStateReceiver extends BroadcastReceiver {

    final StatusMonitor monitor;

    public StorageStateReceiver(StatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        System.nanoTime();
        monitor.storageState = Environment.getExternalStorageState();
    }

}
