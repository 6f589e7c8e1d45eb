/*
 * Abstraction over network availability and Wi-Fi status, per-type network info, package ownership
 * checks by uid, intent handling, the current time and thread registration.
 */
package com.baidu.androidstore.downloads.provider;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

interface NetworkStateProvider {

    boolean isNetworkAvailable();

    boolean isWifiConnected();

    NetworkInfo getNetworkInfo(int networkType);

    boolean isPackageOwnedByUid(int uid, String packageName) throws PackageManager.NameNotFoundException;

    void handleIntent(Intent intent);

    long getTimeMillis();

    void registerThread(Thread thread);
}
