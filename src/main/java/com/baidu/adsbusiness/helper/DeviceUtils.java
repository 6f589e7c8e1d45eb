/*
 * Static device helpers for the ad library. They map radio types to labels and numeric codes, read
 * the MAC, IP, Android ID and version name, check installed packages, read gzip assets and launch
 * apps. They also reversibly encode strings and keep a persistent per-install ID. The public debug
 * flag gates logging here. Classes that copy it into their own static fields only see its value at
 * their class-load time. getUuid caches its result in a volatile field backed by
 * SharedPreferences, and a lock keeps concurrent first calls from each generating a value.
 */
package com.baidu.adsbusiness.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 设备工具类
 */
public class DeviceUtils {

    /**
     * Public and mutable. Code in this class reads it at call time, so changes take effect
     * immediately here.
     */
    public static boolean debug = false;

    public static int networkTypeToValue (String networkType) {
        // Codes are WIFI 1, LTE 2, 3G 3, 2G 4, and 5 for anything else, including UNKNOWN and
        // NONETWORK. Null input throws.
        return networkType.equals(WIFI) ? 1 : networkType.equals("LTE") ? 2 : networkType.equals("3G") ? 3 : networkType.equals("2G") ? 4 : 5;
    }

    /**
     * Groups TelephonyManager subtypes into 2G, 3G or LTE. Any subtype not listed, such as
     * NETWORK_TYPE_NR, falls through to UNKNOWN.
     */
    public static String networkTypeName (int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_LTE;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return UNKNOWN;
            default:
                return UNKNOWN;
        }
    }

    private static final String UNKNOWN = "UNKNOWN";
    private static final String WIFI = "WIFI";

    private static final String TYPE_2G = "2G";
    private static final String TYPE_3G = "3G";
    private static final String TYPE_LTE = "LTE";

    public static String getMacAddress(Context context) {
        String macAddress = null;
        // Returns null when the Wi-Fi service or its connection info is unavailable.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. Returns an empty string when nothing matches or anything throws.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // A null enumeration throws inside Collections.list, and the method ends at the
            // empty-string return.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interFace : interfaces) {
                List<InetAddress> addrs = Collections.list(interFace.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing only affects IPv6 hex digits and zone names.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // strip the IPv6 zone index
                                int delim = sAddr.indexOf('%');
                                // For example, "FE80::1%WLAN0" becomes "FE80::1".
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        // Scans the whole installed list with flags 0. A null pkgName never matches.
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pi = pkgList.get(i);
                String packageName = pi.packageName;
                if (packageName != null && packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // On failure the exception goes to TraceLog and the method returns null.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            TraceLog.logMessage("get android id failed, Exception : " + e);
        }
        return androidId;
    }

    /**
     * Decompresses a gzip asset into a UTF-8 string. Returns null for an empty name, a null
     * context or any IOException, including a non-gzip file, which the GZIPInputStream constructor
     * rejects.
     */
    public static String readGzipAsset(Context context, String fileName) {
        String str = null;
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (!TextUtils.isEmpty(fileName) && context != null) {

                byte[] byteBuffer = new byte[1024];

                is = context.getAssets().open(fileName);

                GZIPInputStream gzipIs = new GZIPInputStream(is);
                is = gzipIs;
                int byteCount;
                while ((byteCount = gzipIs.read(byteBuffer)) != -1) {
                    bos.write(byteBuffer, 0, byteCount);
                }

                byte[] data = bos.toByteArray();
                if (data != null) {
                    str = new String(data, "utf-8");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Encodes as Base64 without padding or line breaks, then reverses the text, using the platform
     * default charset. For example, "ab" becomes Base64 "YWI" with the padding dropped, then
     * "IWY". Empty or null input gives "".
     */
    public static String encrypt(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        long startTime = 0;
        if (debug) {
            startTime = System.currentTimeMillis();
        }
        byte[] byteArray = input.getBytes();
        // These flags must match those in decrypt, which reverses first and then decodes.
        String inputStr = Base64.encodeToString(byteArray, Base64.NO_WRAP | Base64.NO_PADDING);
        String result = (new StringBuilder(inputStr)).reverse().toString();
        if (debug) {
            long endTime = System.currentTimeMillis();
            Log.d("CipherUtils", "encrypt " + input + "->" + result + " take " + (endTime - startTime));
        }
        return result;
    }

    /**
     * Undoes encrypt: "IWY" reverses to "YWI", which decodes to "ab". Invalid Base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static String decrypt(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        long startTime = 0;
        if (debug) {
            startTime = System.currentTimeMillis();
        }
        String str = (new StringBuilder(input)).reverse().toString();
        byte[] output = Base64.decode(str, Base64.NO_WRAP | Base64.NO_PADDING);
        String result = new String(output);
        if (debug) {
            long endTime = System.currentTimeMillis();
            Log.d("CipherUtils", "decrypt " + input + "->" + result + " take " + (endTime - startTime));
        }
        return result;
    }

    /**
     * Reads this app's own package info. Returns "" if the lookup fails, and may return null if no
     * versionName is set.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * First tries the package's launch intent. If there is none, or starting it throws, it
     * resolves launcher activities itself and starts the first one by explicit component. Both
     * paths add NEW_TASK, which a non-activity context needs, and INCLUDE_STOPPED_PACKAGES.
     * Returns true once a startActivity call returns normally.
     */
    public static boolean launchApp(Context context, String pkgName) {
        boolean hasLaunched = false;
        if (!hasLaunched) {
            hasLaunched = startLaunchIntent(context, pkgName);
        }
        if (!hasLaunched) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pkgName);
            PackageManager pmManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = pmManager.queryIntentActivities(intent, 0);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                // Only the first resolved launcher activity is tried.
                ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                if (resolveinfo != null) {
                    String className = resolveinfo.activityInfo.name;
                    Intent appIntent = new Intent(Intent.ACTION_MAIN);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(pkgName, className);
                    appIntent.setComponent(cn);
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    try {
                        context.startActivity(appIntent);
                        hasLaunched = true;
                    } catch (Exception e) {
                        hasLaunched = false;
                        if (DeviceUtils.debug) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return hasLaunched;
    }

    /**
     * Returns false when the package has no launch intent or startActivity throws, for example
     * with ActivityNotFoundException.
     */
    private static boolean startLaunchIntent(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntentForPackage = pm.getLaunchIntentForPackage(pkg);
            if (launchIntentForPackage != null) {
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntentForPackage.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startActivity(launchIntentForPackage);
                return true;
            }
        } catch (Exception e) {
            if (DeviceUtils.debug) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Volatile so that a value written under uuidLock is seen by threads taking the unlocked path.
     */
    private static volatile String uuid = null;
    private static final Object uuidLock = new Object();

    /**
     * Checks the in-memory cache first, then the "uuid" preference, then asks CommonParam for a
     * new CUID and saves it. If getCUID throws, "" is stored and returned. Because every check
     * uses isEmpty, the next call tries again.
     */
    public static String getUuid(Context context) {
        if (DeviceUtils.debug) {
            Log.d("AdsBusinessLib", "initUUID start");
        }
        if (TextUtils.isEmpty(uuid)) {
            final SharedPreferences sp = context.getSharedPreferences("AdsBusiness-data", Context.MODE_PRIVATE);
            String stored = sp.getString("uuid", "");
            if (!TextUtils.isEmpty(stored)) {
                uuid = stored;
            }
            if (TextUtils.isEmpty(uuid)) {
                synchronized (uuidLock) {
                    // Rechecked under the lock so that threads that waited do not generate and
                    // store a second ID.
                    if (TextUtils.isEmpty(uuid)) {
                        String newUuid = "";
                        try {
                            newUuid = CommonParam.getCUID(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uuid", newUuid);
                        // commit writes synchronously, so the ID is saved before it is returned.
                        editor.commit();
                        uuid = newUuid;
                    }
                }
            }
        }
        return uuid;
    }
}
