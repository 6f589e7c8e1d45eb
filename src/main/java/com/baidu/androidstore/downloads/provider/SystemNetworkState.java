/*
 * Implements NetworkStateProvider with the real device: network checks go to DeviceUtils, network
 * info to ConnectivityManager, package ownership to PackageManager, intents are broadcast, time is
 * the wall clock and registered threads are simply started.
 */
package com.baidu.androidstore.downloads.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.androidstore.utils.DeviceUtils;

/**
 * The device's network, package manager and clock, as the download code queries them.
 */
class SystemNetworkState implements NetworkStateProvider {

    private final Context context;

    SystemNetworkState(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean isWifiConnected() {
        return DeviceUtils.isWifiConnected(context);
    }

    @Override
    public NetworkInfo getNetworkInfo(int networkType) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable, or when the platform has no network
        // of that type.
        return cm == null ? null : cm.getNetworkInfo(networkType);
    }

    @Override
    public boolean isPackageOwnedByUid(int uid, String packageName)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package of that name is installed.
        return context.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void handleIntent(Intent intent) {
        context.sendBroadcast(intent);
    }

    @Override
    public long getTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void registerThread(Thread thread) {
        // Starts the thread at once; no reference to it is kept.
        thread.start();
    }
}
