/*
 * Finds where the app can store files and measures storage space. The size methods build a StatFs
 * for a path and multiply block size by total or available block count; they return -1 when the
 * path is missing, not mounted or rejected by StatFs. getCacheDir prefers the app folder on
 * external storage and falls back to internal cache. getStoragePaths lists secondary volumes,
 * asking StorageManager through reflection first. If that yields nothing, it intersects the mount
 * points declared in /system/etc/vold.fstab with the vold block devices mounted in /proc/mounts.
 * Both routes finish by dropping entries that are not existing, writable directories.
 */
package com.baidu.androidstore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * save directory choose
 * 
 */
public class StorageUtil {

    /**
     * Integer division truncates, e.g. 1,572,864 bytes (1.5 MB) gives 1.
     */
    public static int bytesToMb(long bytes) {
        return (int) (bytes / 1024 / 1024);
    }

    public static long getTotalBytes(File fp) {
        // -1 marks a missing path or one that StatFs rejects with IllegalArgumentException; only
        // that exception is caught.
        long totalInternalStorage = -1;
        if (fp.exists()) {
            try {
                StatFs stat = new StatFs(fp.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long totalBlocks = stat.getBlockCount();
                // E.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000; both operands are long,
                // so the product fits.
                totalInternalStorage = totalBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return totalInternalStorage;
    }

    /**
     * Same as the File overload, building the File from the path string first.
     */
    public static long getTotalBytes(String dirPath) {
        long totalInternalStorage = -1;
        File fp = new File(dirPath);
        if (fp.exists()) {
            try {
                StatFs stat = new StatFs(fp.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long totalBlocks = stat.getBlockCount();
                totalInternalStorage = totalBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return totalInternalStorage;
    }

    /**
     * Returns application cache directory. Cache directory will be on SD card
     * if <b>hasWriteExternalPermission = true</b>, the SD card is mounted and
     * the write permission is granted, otherwise on device memory.
     * 
     * @param context
     *            Application context
     * @param hasWriteExternalPermission
     *            whether the SD card may be used
     * @return Cache directory
     */
    public static File getCacheDir(Context context, boolean hasWriteExternalPermission) {
        File appCacheDir = null;
        String externalStorageState = "";
        // A NullPointerException leaves an empty state, which never equals MEDIA_MOUNTED, so the
        // SD card is skipped.
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        // External storage is used only if the caller allows it, it is mounted and
        // WRITE_EXTERNAL_STORAGE is granted; the flag is checked first.
        if (hasWriteExternalPermission && Environment.MEDIA_MOUNTED.equals(externalStorageState)
                && hasWriteExternalPermission(context)) {
            appCacheDir = getExternalAppCacheDir(context);
        }
        // Falls back when the external folder was not eligible or could not be created.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // As a last resort, builds the conventional internal cache path from the package name
            // without creating it.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Scans /proc/mounts for lines that contain the root's path anywhere and takes the first
     * space-separated field as the device. There is no break, so the last matching line wins; the
     * result is null if no line matches or the file is absent.
     */
    public static String getMountDevice(StorageRoot root) {
        File fstab = new File("/proc/mounts");
        String mountDevice = null;
        if (fstab.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(fstab);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.contains(root.path)) {
                        String[] lines = line.split(" ");
                        if (lines.length > 0) {
                            mountDevice = lines[0];
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("StorageUtil", "Exception: " + e.toString());
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        return mountDevice;
    }

    /**
     * type 1 returns only the primary external directory, if it is an existing writable directory.
     * type 2 excludes the primary path from both sources, and any other type excludes nothing. The
     * result is the intersection of vold.fstab mount points and mounted vold block devices, in
     * vold.fstab order.
     */
    private static List<String> getStorageVolumes(int type) {
        List<String> removableList = null;
        String defaultPath = Environment.getExternalStorageDirectory().getPath();
        if (type == 1) {
            removableList = new ArrayList<String>();
            removableList.add(defaultPath);
            removeInvalidDirs(removableList);
            return removableList;
        }
        if (type != 2) {
            defaultPath = null;
        }
        List<String> excludeDevs = new ArrayList<String>();
        List<String> secondsDirs = readVoldSecondaryPaths(defaultPath);
        List<String> availableList = readBlockDevicePaths(defaultPath);
        if (secondsDirs == null || secondsDirs.size() < 1 || availableList == null
                || availableList.size() < 1) {
            // removableList is still null here, so a missing or empty source yields null and the
            // caller sees failure.
            return removableList;
        }
        for (String devPath : secondsDirs) {
            if (availableList.contains(devPath)) {
                excludeDevs.add(devPath);
            }
        }
        removeInvalidDirs(excludeDevs);
        return excludeDevs;
    }

    /**
     * getVolumeList is looked up by name through reflection. type is a bit mask in which
     * non-removable volumes count as 1 and removable ones as 2, so 2 keeps removable volumes only
     * and 3 keeps both. Any exception, including a missing method, returns null so callers can
     * fall back.
     */
    @SuppressLint("NewApi")
    private static List<String> getStorageVolumes(Context context, int type) {
        if (context == null) {
            return null;
        }
        Log.d("StorageUtil", "StorageManager type: " + type);
        List<String> removableList = null;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            StorageVolume[] tempList = (StorageVolume[]) getVolumeList.invoke(sm);
            removableList = new ArrayList<String>();
            for (StorageVolume sv : tempList) {
                Log.d("StorageUtil", "StorageManager path: " + sv.getPath() + " isRemovable(): "
                        + sv.isRemovable() + " isEmulated(): " + sv.isEmulated());
                int volType = sv.isRemovable() ? 2 : 1;
                // E.g. a removable volume (2) with type 2 gives 2 and is kept; an internal one (1)
                // gives 0 and is dropped.
                int resType = volType & type;
                Log.d("StorageUtil", "StorageManager volType: " + volType + " resType: " + resType);
                if (resType != 0) {
                    removableList.add(sv.getPath());
                }
            }
            filterWritableDirs(removableList, null);
        } catch (Exception e) {
            Log.e("StorageUtil", "Exception : " + e.toString());
            removableList = null;
        }

        return removableList;
    }

    /**
     * Drops entries that are missing, not directories or not writable; a null default path
     * excludes no entry by name.
     */
    private static void removeInvalidDirs(List<String> dirs) {
        filterWritableDirs(dirs, null);
    }

    /**
     * Removes every entry equal to path after one trailing slash is stripped from each, so
     * "/mnt/sdcard/" also removes "/mnt/sdcard". A null list or path does nothing.
     */
    public static void removePath(List<String> dirs, String path) {
        if (dirs == null || path == null) {
            return;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        Iterator<String> it = dirs.iterator();
        while (it.hasNext()) {
            String dir = it.next();
            if (dir.endsWith("/")) {
                dir = dir.substring(0, dir.length() - 1);
            }

            if (dir.equals(path)) {
                it.remove();
            }
        }
    }

    /**
     * 
     * @return true (mounted / writeable), false (any other state) <br/>
     *         {@link Environment#getExternalStorageState()}
     */
    public static boolean isExternalMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String[] getStoragePaths(Context context) {
        return getStoragePaths(context, null);
    }

    /**
     * Tries StorageManager volumes first on API 9 and later, then the fstab scan. If the list is
     * empty once exceptPath is removed, the result is null rather than an empty array.
     */
    public static String[] getStoragePaths(Context context, String exceptPath) {
        String[] result = null;
        List<String> removableList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            removableList = getStorageVolumes(context, 2);
        }
        if (removableList == null || removableList.size() < 1) {
            // if above failed
            removableList = getStorageVolumes(2);
        }
        if (removableList == null || removableList.size() <= 0) {
            // if above also failed, return null directly
            result = null;
        } else {
            removePath(removableList, exceptPath);
            result = null;
            if (removableList.size() > 0) {
                result = new String[removableList.size()];
                result = removableList.toArray(result);
            }
        }
        return result;
    }

    /**
     * Free bytes on the data partition. If StatFs fails on the data path, it retries with a
     * trailing separator and returns -1 if that also fails.
     */
    public static long getDataAvailable() {
        StatFs stat = null;
        try {
            stat = new StatFs(Environment.getDataDirectory().getPath());
        } catch (Exception e) {
            try {
                File f = Environment.getDataDirectory();
                stat = new StatFs(f.getAbsolutePath() + File.separator);
            } catch (Exception e1) {
                return -1L;
            }
        }

        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Free bytes from the available block count; -1 for a missing path or an
     * IllegalArgumentException from StatFs.
     */
    public static long getAvailableBytes(File fp) {
        long availableSpace = -1;
        if (fp.exists()) {
            try {
                StatFs stat = new StatFs(fp.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long availableBlocks = stat.getAvailableBlocks();
                availableSpace = availableBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return availableSpace;
    }

    public static long getAvailableBytes(String dirPath) {
        long availableSpace = -1;
        File fp = new File(dirPath);
        if (fp.exists()) {
            try {
                StatFs stat = new StatFs(fp.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long availableBlocks = stat.getAvailableBlocks();
                availableSpace = availableBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return availableSpace;
    }

    /**
     * getCacheDir with external storage allowed, so it still returns the internal cache when the
     * SD card is unusable.
     */
    public static File getExternalCacheDir(Context context) {
        return getCacheDir(context, true);
    }

    /**
     * Removes in place the entries equal to defaultPath and those that do not exist, are not
     * directories or cannot be written by this process.
     */
    private static void filterWritableDirs(List<String> dirs, String defaultPath) {
        if (dirs == null || dirs.size() < 1) {
            return;
        }
        Iterator<String> it = dirs.iterator();
        while (it.hasNext()) {
            String dir = it.next();
            File file = new File(dir);
            if (dir == null || dir.equals(defaultPath) || !file.exists() || !file.isDirectory()
                    || !file.canWrite()) {
                it.remove();
            }
        }
    }

    /**
     * Total bytes of the data partition, with the same retry and -1 result as getDataAvailable.
     */
    public static long getDataTotalBytes() {
        StatFs stat = null;
        try {
            stat = new StatFs(Environment.getDataDirectory().getPath());
        } catch (Exception e) {
            try {
                File f = Environment.getDataDirectory();
                stat = new StatFs(f.getAbsolutePath() + File.separator);
            } catch (Exception e1) {
                return -1L;
            }
        }

        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * Returns cache directory in external memory <b>(SD card)</b>
     * 
     * @param context
     *            Application context
     * @return Cache directory <b>(<i>can be null</i>)</b>
     */
    private static File getExternalAppCacheDir(Context context) {
        // Builds <external storage>/Android/data/<package>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"),
                "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            // Returns null when the folder cannot be created, so getCacheDir falls back to the
            // internal cache.
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            try {
                // Creates an empty .nomedia marker only when the folder is first made; a failure
                // here is ignored and the folder is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        return appCacheDir;
    }

    /**
     * Reads dev_mount lines, takes the third space-separated field as the mount point and cuts it
     * at the first colon. Paths containing "usb", the default path and duplicates are skipped.
     * Returns null if the file is absent; an exception partway returns the paths read so far.
     */
    private static List<String> readVoldSecondaryPaths(String defaultPath) {
        File fstab = new File("/system/etc/vold.fstab");
        List<String> excludeDirs = null;
        if (fstab.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(fstab);
                excludeDirs = new ArrayList<String>();
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        String[] lines = line.split(" ");
                        if (lines.length >= 3) {
                            String path = lines[2];
                            if (path.contains(":")) {
                                path = path.substring(0, path.indexOf(":"));
                            }
                            if (!path.contains("usb") && !path.equals(defaultPath)
                                    && !excludeDirs.contains(path)) {
                                excludeDirs.add(path);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("StorageUtil", "Exception: " + e.toString());
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }

        return excludeDirs;
    }

    /**
     * Collects the mount points (second field) of /proc/mounts lines whose device starts with
     * /dev/block/vold/, skipping the default path and duplicates; null when the file is absent.
     */
    private static List<String> readBlockDevicePaths(String defaultPath) {
        File fstab = new File("/proc/mounts");
        List<String> availableDirs = null;
        if (fstab.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(fstab);
                availableDirs = new ArrayList<String>();
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("/dev/block/vold/")) {
                        String[] lines = line.split(" ");
                        if (lines.length >= 2) {
                            String mountPoint = lines[1];
                            if (!mountPoint.equals(defaultPath)
                                    && !availableDirs.contains(mountPoint)) {
                                availableDirs.add(mountPoint);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("StorageUtil", "Exception: " + e.toString());
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }

        return availableDirs;
    }

    private static boolean hasWriteExternalPermission(Context context) {
        // Also passes when this process itself holds the permission, not only an IPC caller.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Free bytes on primary external storage; -1 when it is not mounted or both StatFs attempts
     * fail.
     */
    public static long getExternalAvailableBytes() {
        long availableSpace = -1;
        if (StorageUtil.isExternalMounted()) {
            StatFs stat = null;
            try {
                File f = Environment.getExternalStorageDirectory();
                stat = new StatFs(f.getPath());
            } catch (Exception e) {
                try {
                    File f = Environment.getExternalStorageDirectory();
                    stat = new StatFs(f.getAbsolutePath() + File.separator);
                } catch (Exception e1) {
                    return availableSpace;
                }
            }
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks * blockSize;
        }
        return availableSpace;
    }

    /**
     * Total bytes on primary external storage, with the same -1 cases.
     */
    public static long getExternalTotalBytes() {
        long availableSpace = -1;
        if (StorageUtil.isExternalMounted()) {
            StatFs stat = null;
            try {
                File f = Environment.getExternalStorageDirectory();
                stat = new StatFs(f.getPath());
            } catch (Exception e) {
                try {
                    File f = Environment.getExternalStorageDirectory();
                    stat = new StatFs(f.getAbsolutePath() + File.separator);
                } catch (Exception e1) {
                    return availableSpace;
                }
            }
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getBlockCount();
            availableSpace = availableBlocks * blockSize;
        }
        return availableSpace;
    }

    public static int getDataUsedPercent() {
        long totalBytes = getDataTotalBytes();
        // Returning 0 for a zero total avoids division by zero below.
        if (totalBytes == 0) {
            return 0;
        }
        long availBytes = getDataAvailable();
        return (int) (100 * availBytes / totalBytes);
    }
}
