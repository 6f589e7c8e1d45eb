/*
 * Static helpers, each reading one value from the Context, Build, the telephony service or the
 * shared DeviceUtils and NetworkUtils classes, mostly returned as strings. No value is cached, so
 * each call reads it again. Where nothing can be read, getLocale and getSignMd5 return "", while
 * the two telephony readers return null.
 */
package com.baidu.androidstore.clean.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.Locale;

/**
 * The device and package values CommonParams sends with every cleaner request.
 */
final class DeviceInfo {

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getHeight(Context context) {
        // Raw pixel counts from the display metrics, not density-independent units.
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    static String getWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    static int getVersionCode(Context context) {
        return DeviceUtils.getVersionCode(context);
    }

    static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    static String getModel(Context context) {
        return Build.MODEL;
    }

    static String getVendor(Context context) {
        return Build.MANUFACTURER;
    }

    static String getSdk(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    static String getDpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi is the screen density in dots per inch, sent as its decimal string.
        return String.valueOf(metrics.densityDpi);
    }

    static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A missing locale gives "" rather than null.
        return locale != null ? locale.toString() : "";
    }

    /**
     * MD5 hex of the app's first signing certificate, or "" when it cannot be read.
     */
    static String getSignMd5(Context context) {
        // Any failure, such as the package not being found, is swallowed and ends at the "" return
        // below.
        try {
            // GET_SIGNATURES asks the package manager to fill info.signatures; without that flag
            // it is not filled and the method would return "".
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first signature is hashed, even when the package has several.
                return DeviceUtils.md5Hex(info.signatures[0].toByteArray());
            }
        } catch (Exception e) {
        }
        return "";
    }

    static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getLocale and getSignMd5, this returns null, not "", when the service is missing,
        // so callers must allow for null.
        return tm != null ? tm.getSimOperator() : null;
    }

    static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Same null rule as getSimOperator; this gives the operator's display name rather than its
        // code.
        return tm != null ? tm.getSimOperatorName() : null;
    }

    static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
