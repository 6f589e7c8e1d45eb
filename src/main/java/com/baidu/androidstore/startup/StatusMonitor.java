/*
 * Process-wide holder for battery and external storage status, fed by broadcast receivers.
 * register attaches a battery receiver and a media-state StorageStateReceiver to the application
 * context. Both receivers are given this instance so they can write the package-visible fields.
 * unregister detaches them and allows register to run again.
 */
package com.baidu.androidstore.startup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

public class StatusMonitor {

    private static volatile StatusMonitor instance;

    private Context context;

    /**
     * These plain fields have no synchronisation and are written outside this class; the ints read
     * as 0 until then.
     */
    int batteryLevel;
    int batteryScale;
    String storageState;

    private boolean registered = false;
    private BatteryReceiver batteryReceiver;
    private StorageStateReceiver mediaReceiver;

    private StatusMonitor(Context context) {
        this.context = context;
    }

    public static StatusMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (StatusMonitor.class) {
                if (instance == null) {
                    instance = new StatusMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void register() {
        // The flag makes repeated calls no-ops, so each receiver is registered once per
        // register/unregister cycle.
        if (registered)
            return;
        registered = true;

        batteryReceiver = new BatteryReceiver(this);
        context.registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        mediaReceiver = new StorageStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, so without this scheme the filter would match none of
        // them.
        filter.addDataScheme("file");
        context.registerReceiver(mediaReceiver, filter);
    }

    public void unregister() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        if (mediaReceiver != null) {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        registered = false;
    }

    /**
     * Get battery level
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Get battery scale.
     */
    public int getBatteryScale() {
        return batteryScale;
    }

    /**
     * Check the external storage is mounted
     */
    public boolean isExternalStorageMounted() {
        // Reads the state lazily on first use. After that, the cached value is returned until
        // StorageStateReceiver overwrites it.
        if (storageState == null) {
            // 读取
            storageState = Environment.getExternalStorageState();
        }
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

}
