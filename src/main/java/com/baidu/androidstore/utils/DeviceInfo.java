/*
 * Static helpers that collect device properties as strings for reporting: OpenGL ES version,
 * screen metrics and size class, CPU name, a flag string for known framework libraries, MAC
 * address, Android ID and SIM operator. The CPU and framework results are cached in AppConfig, so
 * their files are read only until a non-empty value has been stored, and later calls return that
 * string. The other methods query the system each time. Some of them return null or "" instead of
 * throwing when the lookup fails.
 */
package com.baidu.androidstore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.androidstore.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息相关的方法集合
 */
public class DeviceInfo {

    /**
     * The order here fixes each flag's position in getFrameworkLibFlags, so entries must not be
     * reordered or inserted without changing how the flags are read.
     */
    private static final String[] knownFrameworkLibs = {
            "com.google.android.maps",
            "android.test.runner",
            "com.sec.android.app.multiwindow",
            "com.google.android.gcm.maps",
            "com.sony.smallapp.framework",
            "com.amazon.device.home",
            "com.sonymobile.camera.addon.api",
            "com.android.future.usb.accessory",
            "com.google.android.media.effects",
            "com.google.android.gms.maps.SupportMapFragment"
    };

    /**
     * 获取Opengl version
     */
    public static String getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, and it is returned as a
        // plain decimal, so version 2.0 (0x20000) comes out as "131072".
        return String.valueOf(info.reqGlEsVersion);
    }

    /*
     * 获取屏幕分辨率和像素密度
     */
    public static String getScreenMetrics(Context context) {
        String screenMetricDiv = "|";
        if(null == context || null == context.getResources()) {
            return "";
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if(null != dm) {
            // Gives height first, as in "1920*1080|480".
            return + dm.heightPixels + "*" + dm.widthPixels + screenMetricDiv + dm.densityDpi;
        }
        return "";
    }

    public static String getScreenSizeName(Context context) {
        // Keeps only the size bits of screenLayout; undefined or unlisted sizes fall to "other".
        int screen_size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String screenSizeDes = "";
        switch (screen_size) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeDes = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeDes = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeDes = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeDes = "small";
                break;
            default:
                screenSizeDes = "other";
                break;
        }

        Logger.log("screen_log:" + screenSizeDes);
        return screenSizeDes;
    }

    public static String getCpuInfo(Context context) {
        String cpuInfo = "";
        AppConfig config = AppConfig.getInstance(context);
        // A stored value takes priority, so /proc/cpuinfo is read at most until one succeeds.
        if (!TextUtils.isEmpty(config.getLogCpuInfo())) {
            return config.getLogCpuInfo();
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // Only the first line is read and split at the first colon followed by whitespace, so
            // "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1". An empty file makes readLine return
            // null; the exception is caught and "" is returned.
            String[] keyAndValue = reader.readLine().split(":\\s+", 2);
            // A line with no such colon yields no value and nothing is cached.
            if (keyAndValue.length < 2) {
                return cpuInfo;
            }
            config.setLogCpuInfo(keyAndValue[1]);
            cpuInfo = keyAndValue[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuInfo;
    }

    /** 以10位0、1组合的方式反馈系统的frameworkLib的支持情况
     *  通过读取/system/framework目录下的文件进行判断
     */
    public static String getFrameworkLibFlags(Context context) {
        // A cached flag string skips the directory scan entirely.
        AppConfig config = AppConfig.getInstance(context);
        String frameworkName = config.getLogFramworkName();
        if (!TextUtils.isEmpty(frameworkName)) {
            return frameworkName;
        }
        // Default when the directory is missing or empty; it is stored too, so the scan is not
        // repeated.
        frameworkName = "0000000000";
        File fw = new File("/system/framework");
        if (fw.exists() && fw.isDirectory()) {
            File[] files = fw.listFiles();
            StringBuilder libList = new StringBuilder();
            for (File file : files) {
                // Names are joined with spaces and later matched by substring, so
                // "com.google.android.maps.jar" sets the first flag.
                libList.append(file.getName()).append(' ');
            }

            Logger.log("file list:" + libList.toString());

            if (libList.length() > 0) {
                String libsStr = libList.toString();
                StringBuilder libExistStrs = new StringBuilder();
                // One character per known library, in array order; a device with only the maps
                // library gives "1000000000".
                for (String libName: knownFrameworkLibs) {
                    if (libsStr.contains(libName)) {
                        libExistStrs.append("1");
                    } else {
                        libExistStrs.append("0");
                    }
                }
                frameworkName = libExistStrs.toString();
                config.setLogFramworkName(frameworkName);
                Logger.log("getFrameworkLibList: " + libExistStrs.toString());
            } else {
                config.setLogFramworkName(frameworkName);
            }
        } else {
            config.setLogFramworkName(frameworkName);
        }

        return frameworkName;
    }
    
    /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context){
        String android_id = null;
        // Returns null when the Wi-Fi service or connection info is unavailable.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                android_id = wifiInfo.getMacAddress();
            }
        }
        
        return android_id;
    }
    
    /**
     * 获取android id
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // Failures are logged and give null, so callers must handle a missing ID.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Logger.log("get android id failed, Exception : " + ex);
        }
        
        return androidId;
    }
    
    public static String getSimOperator(Context mContext) {
        String simOperator = null;
        try {
            // Any failure, including a missing telephony service, leaves the result null.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simOperator;
    }
}
