/*
 * Reads the active connection and names its kind: WIFI, a mobile generation, UNKNOWN or NONETWORK.
 * It also turns those names into report values and mask bits. isNetTypeAllowed joins
 * getNetworkType to toNetTypeFlag and tests the bit against a server mask. parseNetTypes builds
 * such a mask from a list of report codes.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network type names (WIFI, 2G, 3G, LTE, UNKNOWN, NONETWORK), their report values (WIFI 1, LTE
 * 2, 3G 3, 2G 4, others 5) and their bit flags in the servers' allowed-network masks (WIFI 1,
 * 2G 2, 3G 4, LTE 8, UNKNOWN 0x10, NONETWORK 0x20; 63 allows all).
 */
public class NetworkUtils {

    public static String getNetworkType(Context context) {
        NetworkInfo info = null;
        // Any failure getting the connectivity service or its state leaves info null and counts as
        // no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
        }
        // A network that exists but is not connected is reported as NONETWORK too.
        if (info == null || !info.isConnected()) {
            return "NONETWORK";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return toNetworkTypeName(info.getSubtype());
        }
        // Any connection type other than wifi and mobile is UNKNOWN.
        return "UNKNOWN";
    }

    public static boolean isWifi(Context context) {
        return "WIFI".equals(getNetworkType(context));
    }

    /**
     * Collapses a mobile subtype into its generation.
     */
    public static String toNetworkTypeName(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            // Any subtype not listed above falls to UNKNOWN.
            default:
                return "UNKNOWN";
        }
    }

    public static int toNetworkTypeValue(String name) {
        // Any name not matched, including UNKNOWN, NONETWORK and null, gives 5.
        return "WIFI".equals(name) ? 1 : "LTE".equals(name) ? 2 : "3G".equals(name) ? 3
                : "2G".equals(name) ? 4 : 5;
    }

    public static int toNetTypeFlag(String name) {
        // Any unmatched name, null included, gets the NONETWORK bit 0x20, so a mask without that
        // bit rejects it.
        return "WIFI".equals(name) ? 1 : "2G".equals(name) ? 2 : "3G".equals(name) ? 4
                : "LTE".equals(name) ? 8 : "UNKNOWN".equals(name) ? 0x10 : 0x20;
    }

    public static boolean isNetTypeAllowed(Context context, int allowedMask) {
        // Example: on 3G the flag is 4; with mask 0x0D (WIFI, 3G, LTE), 4 & 0x0D = 4, so it is
        // allowed; with mask 1 it is 0, so it is refused.
        return (toNetTypeFlag(getNetworkType(context)) & allowedMask) != 0;
    }

    /**
     * A comma-separated list of network codes (1 WIFI, 2 LTE, 3 3G, 4 2G, 5 UNKNOWN, 6 NONETWORK)
     * into a flag mask; empty or unreadable text gives defaultMask.
     */
    public static int parseNetTypes(String netTypes, int defaultMask) {
        if (TextUtils.isEmpty(netTypes)) {
            return defaultMask;
        }
        // The index is the code minus 1, so this order must follow the report codes. Example:
        // "1,3" gives WIFI 1 | 3G 4 = 5.
        final String[] names = { "WIFI", "LTE", "3G", "2G", "UNKNOWN", "NONETWORK" };
        int mask = 0;
        for (String code : netTypes.split(",")) {
            int value = parseIntOrDefault(code.trim(), 0);
            // Codes outside 1..6, and entries that don't parse (read as 0), are skipped; "7,x"
            // therefore adds nothing.
            if (value >= 1 && value <= names.length) {
                mask |= toNetTypeFlag(names[value - 1]);
            }
        }
        // When no entry was valid, defaultMask is returned rather than an empty mask that would
        // allow nothing.
        return mask == 0 ? defaultMask : mask;
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // Integer.parseInt throws on null, on blank text and on overflow, and each of these
            // gives defaultValue.
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
