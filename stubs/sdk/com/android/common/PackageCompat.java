// Stand-in for the Android "common" helpers' PackageCompat (com.android.common), which no
// registry serves. It gives the device's default install location; an app can only read that
// setting through a hidden API, and it is "auto" unless a user changed it with adb, so this
// stand-in answers PackageInfo.INSTALL_LOCATION_AUTO.
package com.android.common;

import android.content.pm.PackageInfo;

public final class PackageCompat {
    private PackageCompat() {
    }

    public static int getInstallLocation() {
        return PackageInfo.INSTALL_LOCATION_AUTO;
    }
}
