// Stand-in for the device-id SDK's CommonParam (com.baidu.android.common.util), which no
// registry serves: the CUID is the upper-case MD5 of this device's ANDROID_ID and package.
package com.baidu.android.common.util;

import android.content.Context;

public final class CommonParam {

    public static String getCUID(Context context) {
        return DeviceId.md5(DeviceId.androidId(context) + context.getPackageName()).toUpperCase();
    }
}
