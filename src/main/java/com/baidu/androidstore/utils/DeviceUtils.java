package com.baidu.androidstore.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.common.util.CommonParam;
import com.baidu.android.common.util.DeviceId;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.settings.NotificationControl;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DeviceUtils {

    /**
     * randomPort returns RANDOM_PORT_BASE up to RANDOM_PORT_BASE + RANDOM_PORT_RANGE - 1, that is
     * 1024 to 18431, so ports below 1024 are never picked.
     */
    public static final int RANDOM_PORT_BASE = 1024;
    public static final int RANDOM_PORT_RANGE = 17408;

    public static final String EMAIL_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    public static final String PHONENUM_PATTERN = "(\\+?)([0-9]{1,20})";

    public static final String TAG = "Utils";

    /**
     * Every part before the final 8 is optional, so "+628", "628", "08" and a bare "8" all match
     * at the start of a number.
     */
    public static final String INDONESIA_PREFIX_REGEX = "^(\\+?6?2?0?8)";
    /**
     * Keeps the first three and the last four word characters and masks what lies between. At
     * least eight word characters in a row are needed for a match.
     */
    public static final String PHONE_NUM_MASK_FORMAT = "(\\w{3})(\\w+)(\\w{4})";
    public static final String PHONE_NUM_MASK_REPLACE = "$1****$3";
    /**
     * The local part needs at least seven word characters directly before the '@'. Only the first
     * word of the domain is part of the match; the rest follows untouched.
     */
    public static final String EMAIL_MASK_FORMAT = "(\\w{3})(\\w+)(\\w{3})(@\\w+)";
    public static final String EMAIL_MASK_REPLACE = "$1****$3$4";

    /**
     * Kept as long so products such as jitter_range * A_MINUTE and expiresSeconds * A_DAY are
     * computed in long arithmetic and cannot overflow int.
     */
    public static final long A_MINUTE = 1000 * 60;

    /** A day */
    public static final long A_DAY = 24 * 60 * A_MINUTE;

    /**
     * -1 marks "not loaded yet" for getVersionCode. A failed lookup leaves it at -1, so the next
     * call tries again; that call returns 0.
     */
    public static int versionCode = -1;
    public static String versionName;

    /**
     * Lock used to modify the cached CUID
     */
    private static final Object cuidLock = new Object();
    /**
     * volatile so a value written under cuidLock is visible to threads that read it without the
     * lock in getCuid.
     */
    private static volatile String cachedCuid = null;

    /**
     * Resolves the host of a URL to an address, optionally through the
     * {@link HostResolver}
     * 
     * @param url
     * @return the address or null if it could not be resolved
     */
    public static String resolveHost(final String url, boolean isUserHostReslover, boolean isDetail) {
        // Stays null when the URL cannot be parsed or the host cannot be resolved; the exception
        // is only printed.
        String ret = null;
        System.currentTimeMillis();
        if (url == null && TextUtils.isEmpty(url)) {
            return ret;
        }
        try {
            URL httpUrl = new URL(url);
            String host = httpUrl.getHost();

            if (isUserHostReslover) {
                ret = HostResolver.resolve(host, isDetail);
            } else {
                // getByName does a blocking DNS lookup. On the Android main thread it throws
                // NetworkOnMainThreadException, which the catch also turns into null.
                InetAddress resolveAddr = InetAddress.getByName(host);
                ret = resolveAddr.getHostAddress();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String resolveHostAddress(String url) {
        return resolveHost(url, false, false);
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff stops sign extension: byte -1 gives "ff", not "ffffffff".
            String plainText = Integer.toHexString(0xff & b[i]);
            // Pads values below 16, so 0x0a becomes "0a". Every byte then takes two characters,
            // and a 16-byte MD5 gives 32.
            if (plainText.length() == 1)
                sb.append('0');
            sb.append(plainText);
        }

        return sb.toString();
    }

    /**
     * Full http or https URLs pass through, and null or empty input is returned as is. Anything
     * else is treated as a relative path under the download host.
     */
    public static String completeDownloadUrl(String path) {
        if (DeviceUtils.isHttpUrl(path)) {
            return path;
        } else {
            return TextUtils.isEmpty(path) ? path : "http://download.appstore.example/public/uploads/" + path;
        }
    }

    /**
     * Integer division truncates: 1,999,999 ns gives 1 ms.
     */
    public static long nanosToMillis(long nanos) {
        return nanos / 1000000;
    }

    /**
     * Creates a new file in a directory. If the name is taken, "-2", "-3"...
     * is inserted before the extension until a free name is found.
     * 
     * @return the created file or null if no free name was found
     */
    public static File createFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // createNewFile checks and creates in one step, so two callers never receive the same
        // name.
        if (!file.createNewFile()) {
            // The counter goes before the last dot only: "a.txt" tries "a-2.txt", "a.tar.gz" tries
            // "a.tar-2.gz", and "notes" tries "notes-2".
            int dotIndex = name.lastIndexOf('.');
            String pattern = dotIndex != -1
                    ? name.substring(0, dotIndex) + "-%d" + name.substring(dotIndex)
                    : name + "-%d";
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                // Locale.US keeps the counter in ASCII digits whatever the device locale.
                file = new File(dir, String.format(Locale.US, pattern, i));
                if (file.createNewFile()) {
                    return file;
                }
            }
            return null;
        }
        return file;
    }

    /**
     * A non-http URL gives "" rather than defaultName. defaultName is used only when the URL ends
     * with '/'.
     */
    public static String getFileNameFromUrl(final String url, String defaultName) {
        String fileName = defaultName;
        if (isHttpUrl(url)) {
            String lastPart = url.substring(url.lastIndexOf('/') + 1);
            if (lastPart.length() != 0) {
                fileName = lastPart;
            }
        } else {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Returns null when external storage is not mounted. The directory itself is not created here.
     */
    public static File getDownloadDir() {
        File downloadDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "AndroidStore");
        }
        return downloadDir;
    }

    public static boolean isHttpUrl(final String url) {
        boolean ret = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String schema = uri.getScheme();
                if (schema != null && (schema.equals("http") || schema.equals("https"))) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Seeded from the clock, so two calls within the same millisecond return the same port.
     */
    public static int randomPort() {
        long seed = System.currentTimeMillis();
        Random random = new Random(seed);
        return random.nextInt(RANDOM_PORT_RANGE) + RANDOM_PORT_BASE;
    }

    private static int compareVersions(final String thatInstalled, final String installed) {
        String[] packageTabs = thatInstalled.split("\\.");
        String[] installedTabs = installed.split("\\.");
        int result = 0;
        int index = 0;
        final int maxVersionBytes = 4;
        while (index < maxVersionBytes) {
            int packageInfo = 0;
            int installedInfo = 0;
            if (packageTabs.length > index) {
                try {
                    packageInfo = Integer.parseInt(packageTabs[index]);
                } catch (NumberFormatException e) {
                    /*
                     * NOOP
                     */
                }
            }
            if (installedTabs.length > index) {
                try {
                    installedInfo = Integer.parseInt(installedTabs[index]);
                } catch (NumberFormatException e) {
                    /*
                     * NOOP
                     */
                }
            }
            result = packageInfo - installedInfo;
            if (result != 0) {
                break;
            } else {
                index++;
            }
        }
        return result;
    }

    /**
     * Same rule as toPrefixedUrl, but with the image host as the prefix.
     */
    public static String normalizeUrl(final String path) {
        return isHttpUrl(path) ? path : (TextUtils.isEmpty(path) ? path : "http://img.appstore.example/public/uploads/" + path);
    }

    public static String toBaseUrl(final String path) {
        return isHttpUrl(path) ? path : (TextUtils.isEmpty(path) ? path : com.baidu.androidstore.utils.AppConfig.androidAppUrl.concat(path));
    }

    /**
     * The first non-empty name is cached in versionName. An empty result or a failed lookup is
     * retried on the next call.
     */
    public static String getVersionName(Context context) {
        String result = "";
        if (!TextUtils.isEmpty(versionName)) {
            result = versionName;
        } else {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    result = versionName = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Compares two versions only to see if they're the same or not
     * 
     * @param newer
     * @param older
     * @return
     */
    public static boolean isVersionEqual(final String newer, final String older) {
        // An empty value on either side is never the same version, not even when both are empty.
        if (TextUtils.isEmpty(newer)) {
            return false;
        }
        if (TextUtils.isEmpty(older)) {
            return false;
        }

        return compareVersions(newer, older) == 0;
    }

    /**
     * Computes the MD5 hash of a file and converts it to a hex string
     * 
     * @param file
     *            the file
     * @return a hex string or NULL if reading the file failed
     */
    public static String getFileMd5(final File file) {
        FileInputStream fis = null;
        DigestInputStream dis = null;
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            dis = new DigestInputStream(fis, md5);

            final int size = 4096;
            byte[] buffer = new byte[size];
            // Runs until read returns -1 at end of file. The digest is final only after the whole
            // file has gone through the stream.
            while (dis.read(buffer) > 0) {
                // this dummy loop reads bytes and updates the digest
            }
            byte digest[] = dis.getMessageDigest().digest();
            ret = DeviceUtils.toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the digest stream also closes fis. The second close that follows has no
            // further effect.
            try {
                if (dis != null)
                    dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static int getVersionCode(Context context) {
        int result = 0;
        if (versionCode != -1) {
            result = versionCode;
        } else {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    result = versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static boolean isSameValue(final String compare, final String reference) {
        return FileUtils.writeStringToFile(compare, reference);
    }

    /**
     * Checks an object is not null!
     * 
     * @param object
     *            the object
     * @param msg
     *            the message to print if the assertion fails
     */
    public static void assertNotNull(Object object, final String msg) {
        if (object == null) {
            logMessage(msg);
        }
    }

    /**
     * Deletes a file give a path
     * 
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                result = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * To check is phone is has Internet connection
     * 
     * @param context
     *            the app context
     * @return
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean result = false;
        // A null context gives false instead of throwing.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            result = (networkInfo != null && networkInfo.isConnected());
        }
        return result;
    }

    /**
     * Checks if phone has a Wifi connection
     * 
     * @param context
     *            the app context
     * @return
     */
    public static boolean isWifiConnected(final Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            result = (info.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return result;
    }

    /**
     * Given a set of vars (the old one and the new one), check if we must trigger a new request based on the
     * information received
     * 
     * @param lastTimeCheck
     *            the last time the refresh was issued
     * @param currentTime
     *            the current time of refresh
     * @param timeToLive
     *            the max. interval for which the cached data is valid
     * @return true if the request must be made, false otherwise
     */
    public static boolean isIntervalPassed(long lastTimeCheck, long currentTime, long timeToLive) {
        // A non-positive last time counts as never checked, and a current time before it means the
        // clock went back. Both force a refresh instead of waiting out timeToLive. Example: last
        // 1000, now 4000, ttl 3000 gives true.
        if (currentTime < lastTimeCheck || 0 >= lastTimeCheck) {
            // Time has gone back
            return true;
        } else {
            // Check the interval
            if ((currentTime - lastTimeCheck) >= timeToLive) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Age is measured in units of A_DAY, so expiresSeconds counts whole days: 2 means older than
     * 48 hours. A current of 0 is treated as never set and never expires.
     */
    public static boolean isDaysElapsed(long current, final int expiresSeconds) {
        if (current != 0) {
            return (System.currentTimeMillis() - current) > expiresSeconds * A_DAY;
        } else {
            return false;
        }
    }

    /**
     * Generated once and saved in AppConfig. Later calls only read the saved value.
     */
    public static String getDeviceId(Context context) {
        AppConfig preference = AppConfig.getInstance(context);
        String uuid = preference.getDeviceId();
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceId.getDeviceID(context);
            preference.setDeviceId(uuid);
        }
        return uuid;
    }

    static public void processView(final android.view.View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Checks if the device is honeycomb or later
     * 
     * @return true if the device is honeycomb or later, false otherwise
     */
    static public boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Checks if the device is Ice Cream Sandwich or later
     * 
     * @return true if the device is Ice Cream Sandwich or later, false otherwise
     */
    static public boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Checks if the device is Gingerbread or later
     * 
     * @return true if the device is Gingerbread or later, false otherwise
     */
    static public boolean supportsOverScroll() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Compares an new version with an old one
     * 
     * @param newer
     *            the new version
     * @param older
     *            the older version
     * @return true if the new is newer than the old one, false otherwise
     */
    public static boolean isVersionNewer(final String newer, final String older) {
        // An empty older version makes any non-empty newer one count as newer.
        if (TextUtils.isEmpty(newer)) {
            return false;
        }
        if (TextUtils.isEmpty(older)) {
            return true;
        }
        return compareVersions(newer, older) > 0;
    }

    /**
     * Compares a new version with an old one
     * 
     * @param newer
     *            the new version
     * @param older
     *            the older version
     * @return true if the new is older than the old one, false otherwise
     */
    public static boolean isOlderVersion(final String newer, final String older) {
        // The older check runs first, so two empty versions return true here.
        if (TextUtils.isEmpty(older)) {
            return true;
        }
        if (TextUtils.isEmpty(newer)) {
            return false;
        }
        return compareVersions(newer, older) < 0;
    }

    /**
     * Computes the MD5 hash of a string and converts it to a hex string
     * 
     * @return a hex string or the string's hash code if MD5 is not available
     */
    public static String getCacheFileName(String compute) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(compute.getBytes());
            byte digest[] = md5.digest();
            result = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            // The fallback is a decimal hashCode, not 32 hex characters, so callers cannot rely on
            // the length. A null input throws, because only NoSuchAlgorithmException is caught.
            result = String.valueOf(compute.hashCode());
        }
        return result;
    }

    /**
     * Computes the MD5 hash of bytes and converts it to a hex string
     * 
     * @return a hex string or NULL if MD5 is not available
     */
    public static String md5Hex(byte[] input_bytes) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input_bytes);
            byte digest[] = md5.digest();
            result = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Computes the SHA1 hash of bytes and converts it to a hex string
     * 
     * @return a hex string or NULL if SHA1 is not available
     */
    public static String sha1OfBytes(byte[] byte_strs) {
        String result = null;
        try {
            // "SHA1" is an accepted alias for SHA-1. The result is 40 hex characters.
            MessageDigest md5 = MessageDigest.getInstance("SHA1");
            md5.update(byte_strs);
            byte digest[] = md5.digest();
            result = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getFileModifiedTime(File file) {
        return FileUtils.getFileSize(file);
    }

    public static long getFileSize(File file) {
        return FileUtils.getDirectorySize(file);
    }

    public static boolean fileExists(Context context, String fileName) {
        boolean exists;
        File file = context.getFilesDir();
        // fileName is appended after a '/', so it may name a file in a subdirectory of the files
        // dir.
        String path = file.getAbsolutePath() + "/" + fileName;
        exists = fileExists(path);
        return exists;
    }

    public static boolean isSdCardAvailable() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fileExists(final String path) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                result = file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Recursively deletions the contents of a directory
     * 
     * @param file
     *            the path
     */
    public static void deleteRecursively(final File file) {
        // Children are deleted first because a directory can only be deleted when empty. Failed
        // deletes are ignored, so part of the tree may remain.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                return;
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error. Deleting the directory itself is still
                // attempted.
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
                file.delete();
            }
        }
    }

    public static String getStoredText(Context context, String fileName) {
        return FileUtils.readAssetText(context, fileName);
    }

    /**
     * Gets the CUID, caching it and storing it in the preferences on first use
     * 
     * @param context
     *            the app context
     * @return the CUID of the current device
     */
    public static String getUuid(Context context) {
        // Fast path with no locking once a CUID is cached in memory.
        if (TextUtils.isEmpty(cachedCuid)) {
            AppConfig store = AppConfig.getInstance(context);
            // A CUID stored by an earlier run is reused before any new one is generated.
            String stored = store.getUuid();
            if (!TextUtils.isEmpty(stored)) {
                cachedCuid = stored;
            }
            if (TextUtils.isEmpty(cachedCuid)) {
                // Only generation is locked and re-checked, so concurrent first callers store a
                // single value instead of each writing their own.
                synchronized (cuidLock) {
                    if (TextUtils.isEmpty(cachedCuid)) {
                        cachedCuid = CommonParam.getCUID(context);
                        store.setUuid(cachedCuid);
                    }
                }
            }
        }
        return cachedCuid;
    }

    public static String readFile(Context context, String containerFile) {
        return FileUtils.readInternalFile(context, containerFile);
    }

    public static long readStoredLong(Context context, String containerFile) {
        return FileUtils.readInternalLong(context, containerFile);
    }

    public static void writeFile(Context context, String filePath, String value) {
        FileUtils.writeInternalFile(context, filePath, value);
    }

    public static void appendFile(Context context, String filePath, String value) {
        FileUtils.writeInternalFileShared(context, filePath, value);
    }

    /**
     * Decompresses a gzipped asset into a private file of the app
     * 
     * @param context
     *            the app context
     * @param zipPath
     *            the asset path
     * @param outputName
     *            the out name
     */
    public static void unzipAsset(Context context, String zipPath, String outputName) {
        try {
            InputStream fis = context.getAssets().open(zipPath);
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream fos = context.openFileOutput(outputName,
                    Context.MODE_PRIVATE);
            GZIPInputStream gzin = new GZIPInputStream(fis);
            byte[] bytes = new byte[4096];
            int read = -1;
            while ((read = gzin.read(bytes)) > 0) {
                fos.write(bytes, 0, read);
            }
            // Closing the gzip stream also closes the asset stream under it.
            gzin.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only string entries are returned. A missing key, a value of another type or no meta-data at
     * all gives null.
     */
    public static String getMetaData(Context context, String metaName) {
        String metaDataValue = null;
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                metaDataValue = applicationInfo.metaData.getString(metaName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore this exception
        }
        return metaDataValue;
    }

    /**
     * Opens the URL in the YouTube app if it is installed, otherwise shows the
     * detail page of the YouTube app
     */
    public static void openVideo(String url, Context context) {
        try {
            AppInstallManager installManager = AppInstallManager.getInstance(context);
            if (installManager.getAppInstallByPackage("com.google.android.youtube") != null) {
                ActionDataManager.putInt(context, 82331415);
                IntentLauncher.startIntent(context,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                ActionDataManager.putInt(context, 82331416);
                AppDetailActivity.start(context, null, "com.google.android.youtube",
                        46, null, -1);
            }
        } catch (ActivityNotFoundException anfe) {
            // When no activity can handle the view intent, the user is sent to the same detail
            // page as when the app is missing.
            ActionDataManager.putInt(context, 82331416);
            AppDetailActivity.start(context, null, "com.google.android.youtube",
                    46, null, -1);
        }
    }

    /**
     * android.os.SystemProperties is hidden, so it is reached through reflection. The result is
     * null when reflection fails, but an empty list when it works and no server is set. Empty
     * values and duplicates are skipped.
     */
    public static List<String> getDnsServers() {
        List<String> dnsServers = null;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[] {
                    String.class });
            dnsServers = new ArrayList<String>();
            final String[] net_dns = new String[] {
                    "net.dns1", "net.dns2", "net.dns3", "net.dns4" };
            for (String name : net_dns) {
                String value = (String) method.invoke(null, name);
                if (value != null && !"".equals(value) && !dnsServers.contains(value)) {
                    dnsServers.add(value);
                }
            }

        } catch (Exception e) {
            final String msg = "getDns exp:";
            Logger.logError(msg + e.getMessage());
            dnsServers = null;
        }
        return dnsServers;
    }

    /**
     * Plain lexical order, unlike the version helpers above: "2.10".compareTo("2.9") is negative
     * even though compareVersions ranks 2.10 higher.
     */
    public static int compareDate(String new_ver, String old_ver) {
        return new_ver.compareTo(old_ver);
    }

    public static boolean isNotificationBlocked(Context ctx) {
        boolean result = false;
        if (!NotificationControl.enabled) {
            return result;
        } else {
            AppConfig appCfg = AppConfig.getInstance(ctx);
            result = appCfg.isOpenNotification();
            if (result)
                Logger.log(TAG, "NotificationBlocked");
        }
        return result;
    }

    public static boolean isLowEndDevice() {
        if (com.baidu.androidstore.utils.AppConfig.startIndex < 480) {
            return true;
        }

        return false;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the top task is requested. An empty list, a null topActivity or a refused call
            // all end in the catch and give false.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo task = list.get(0);
            String packageName = task.topActivity.getPackageName();
            if (!TextUtils.isEmpty(packageName) &&
                    packageName.equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks for a square 1:1 crop of outputSize by outputSize pixels, returned in the result extras
     * because return-data is true. Without a handler for the action, startActivityForResult throws
     * ActivityNotFoundException.
     */
    public static void startCropActivity(Activity activity, Uri imagePath,
            int outputSize, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imagePath, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Schedules a broadcast repeating every day, first at 23:59:59 (GMT+8) of
     * the current day
     * 
     * @param context
     *            the app context
     * @param brCls
     *            the broadcast receiver to trigger
     * @param tag_id
     *            the intent action
     */
    public static void registerAlarm(
            Context context,
            @SuppressWarnings("rawtypes") Class brCls,
            String tag_id) {
        Intent intent = new Intent(context, brCls);
        intent.setAction(tag_id);
        // Request code 0 with FLAG_UPDATE_CURRENT means another call for the same receiver class
        // and action reuses the same PendingIntent rather than creating a second one.
        PendingIntent pendingIntent = AlarmIntents.getBroadcastIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the alarm for a particular time.
        Calendar calendar = Calendar.getInstance();
        // The day, and so the 23:59:59 trigger, is taken in GMT+8 whatever the device time zone.
        // At 20:00 GMT+8 the first run is about four hours away.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
        long triggerTime = 0;
        final long DELY = AlarmManager.INTERVAL_DAY;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // set() leaves the current milliseconds in place, so the trigger falls somewhere between
        // 23:59:59.000 and 23:59:59.999.
        calendar.set(year, month, day, 23, 59, 59);
        triggerTime = calendar.getTimeInMillis();
        triggerTime -= System.currentTimeMillis();
        triggerTime += System.currentTimeMillis();
        // Schedule the alarm!
        AlarmHelper alarmHelper = AlarmHelper.create(context);
        alarmHelper.scheduleRepeating(AlarmManager.RTC_WAKEUP, triggerTime, DELY,
                pendingIntent);
    }

    /**
     * Given a time compute the week day
     * 
     * @param date
     *            the current time
     * @return int a day, Monday being 1 and Sunday 7
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7. Shifting by one makes Monday 1, and Sunday
        // takes Saturday's value, 7.
        if (day != Calendar.SUNDAY) {
            day -= 1;
        } else {
            day = Calendar.SATURDAY;
        }
        return day;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
     * with no dot gives "". A null name throws.
     */
    public static String getFileExtension(String fileName) {
        if (fileName.lastIndexOf(".") < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Adds a delay derived from the CUID to a time, spreading requests of
     * different devices over the given number of minutes
     */
    public static long addJitterDelay(Context ctx, final long slot_time, final int jitter_range) {
        long compute = slot_time;
        // hashCode may be negative and % keeps its sign, so the offset lies strictly between
        // -jitter_range and +jitter_range minutes. A range of 10 gives -599,999 to 599,999 ms. The
        // same CUID always gets the same offset, so each device keeps its slot.
        if (jitter_range != 0) {
            String cuid = DeviceUtils.getUuid(ctx);
            int hash = cuid.hashCode();
            long mj = hash % (jitter_range * A_MINUTE);
            compute += (mj);
        }
        return compute;
    }

    /**
     * @see FileUtils#readStreamAsString(InputStream)
     */
    public static String readStreamToString(InputStream is) {
        return FileUtils.readStreamAsString(is);
    }

    static public String hashString(String filepath) {
        return FileUtils.readStringFromFile(filepath);
    }

    /**
     * Logs a message.
     * 
     * @param s
     *            the string to log
     */
    public static void logMessage(String s) {
        Logger.log(s);
    }

    /**
     * Checks if the email address is valid or not
     * 
     * @param emailString
     *            the email address
     * @return true if valid, false otherwise
     */
    public static boolean isValidEmail(String emailString) {
        try {
            Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
            // A null input throws inside matcher() and is reported as invalid.
            Matcher emailMatcher = emailPattern.matcher(emailString);
            return emailMatcher.matches();
        } catch (Exception exceptionEmail) {

        }
        return false;
    }

    /**
     * Checks if the phone is valid or not
     * 
     * @param numberString
     *            the phone number
     * @return true if valid, false otherwise
     */
    public static boolean isPhoneNumber(String numberString) {
        try {
            // Only an optional leading '+' and 1 to 20 digits are accepted. Spaces, dashes and
            // brackets fail, while "+6281234567" passes.
            Pattern phonePattern = Pattern.compile(PHONENUM_PATTERN);
            Matcher phoneMatcher = phonePattern.matcher(numberString);
            return phoneMatcher.matches();
        } catch (Exception exceptionPhone) {

        }
        return false;
    }

    /**
     * Cuts a leading prefix that ends in 8 down to the 8: "+62812..." and "0812..." both become
     * "812...". Input without such a start is returned unchanged. A null input ends in the catch
     * and is returned as null.
     */
    public static String normalizePhone(String preChangePhoneNum) {
        String returnPhoneNum = preChangePhoneNum;
        Logger.log(TAG, "preFilterPhoneNum originorl num = " + preChangePhoneNum);
        do {
            try {
                Pattern prefixPattern = Pattern.compile(INDONESIA_PREFIX_REGEX);
                Matcher prefixMatcher = prefixPattern.matcher(preChangePhoneNum);
                if (prefixMatcher.find()) {
                    // The pattern is anchored with ^, so only the start of the number is replaced.
                    returnPhoneNum = prefixMatcher.replaceFirst("8");
                    Logger.log(TAG, "preFilterPhoneNum find replace true " + returnPhoneNum);
                }
            } catch (Exception e) {
                //just do nothing...
            }
        } while (false);
        Logger.log(TAG, "preFilterPhoneNum return num = " + returnPhoneNum);
        return returnPhoneNum;
    }

    /**
     * mask phone number, make middle number as *
     * 
     * @param phoneNum
     *            phone number
     * @return masked phone number
     */
    public static String maskPhoneNumber(String phoneNum) {
        String maskedPhoneNum = "";
        // Example: "081234567890" becomes "081****7890". A '+' is not a word character and stays
        // in place, so "+6281234567890" becomes "+628****7890". "1234567" is too short and comes
        // back unchanged.
        if (TextUtils.isEmpty(phoneNum)) {
            return maskedPhoneNum;
        }
        try {
            maskedPhoneNum = phoneNum.replaceAll(PHONE_NUM_MASK_FORMAT, PHONE_NUM_MASK_REPLACE);
        } catch (Exception e) {
            // just do nothing...
        }
        return maskedPhoneNum;
    }

    /**
     * mask email number, replace character from fourth character to 3 before @ as *
     * 
     * @param email
     *            email
     * @return masked email
     */
    public static String maskEmail(String email) {
        String maskedNoEmail = "";
        if (TextUtils.isEmpty(email)) {
            return maskedNoEmail;
        }
        try {
            maskedNoEmail = email.replaceAll(EMAIL_MASK_FORMAT, EMAIL_MASK_REPLACE);
        } catch (Exception e) {
            // just do nothing...
        }
        return maskedNoEmail;
    }

    /**
     * Pixel width of 720 or more, the two largest width buckets of updateDisplayConfig.
     */
    public static boolean isLargeScreen() {
        return com.baidu.androidstore.utils.AppConfig.startIndex >= 720;
    }

    /**
     * The speed shown, in bytes per second (50 KB), while a download has no measured speed.
     */
    public static long getMockSpeed() {
        return 50 * 1024L;
    }

    public static String base64(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * Like isPhoneNumber, but spaces, dashes and brackets between the digits are allowed.
     */
    public static boolean isMobileNumber(String numberString) {
        return numberString != null && android.util.Patterns.PHONE.matcher(numberString).matches();
    }

    /**
     * Jump data of a dialog without a click is showable only when it carries its params.
     */
    public static boolean checkParams(String params) {
        return !TextUtils.isEmpty(params);
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersionName(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties, as getDnsServers
     * does; "" when it is unset.
     */
    public static String getSystemProperty(Context context, String key) throws Exception {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        Method method = systemProperties.getMethod("get", new Class[] {
                String.class, String.class });
        return (String) method.invoke(null, key, "");
    }

    /**
     * The cloud switch of notification control also turns on the screen check of push
     * notifications.
     */
    public static boolean isScreenCheckEnabled(Context context) {
        return NotificationControl.enabled;
    }

    public static boolean isSelfUpdateDisabled(Context context) {
        return AppConfig.getInstance(context).isDisabled();
    }
}
