package com.baidu.androidstore.clean.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.FileDeleter;
import com.baidu.androidstore.clean.net.MediaFile;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots, directory statistics and deletion for the trash scanners and trash items.
 */
public class StorageUtils {

    /**
     * The primary external storage followed by any writable removable volume, each once. Returns an
     * empty array when nothing is mounted.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        if (isStorageUsable()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        String[] removable = StorageUtil.getStoragePaths(context);
        if (removable != null) {
            for (String path : removable) {
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * True when at least one of the paths is an existing, readable directory.
     */
    public static boolean isAnyPathUsable(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                File dir = new File(path);
                if (dir.isDirectory() && dir.canRead()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the primary external storage is mounted for reading and writing, so files on it can
     * be deleted through the file API.
     */
    public static boolean isStorageUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Package names of every installed app, in a new mutable list.
     */
    public static List<String> getInstalledPackageNames() {
        List<String> names = new ArrayList<String>();
        List<PackageInfo> packages = StoreApplication.getAppContext().getPackageManager()
                .getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /**
     * Deletes file, or the whole tree below it. With a suffix, files whose names end with it (case
     * ignored) are kept, and so are the directories that still hold them.
     */
    public static void deleteFile(File file, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            FileDeleter.delete(file);
        } else {
            deleteExcept(file, suffix.toLowerCase());
        }
    }

    /**
     * Same as deleteFile, with every delete going through the media store when a plain delete
     * fails.
     */
    public static void deleteMediaFile(MediaFile file, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            FileDeleter.deleteMedia(file);
        } else {
            deleteExcept(file, suffix.toLowerCase());
        }
    }

    private static void deleteExcept(File file, String lowerSuffix) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteExcept(child, lowerSuffix);
                }
            }
            file.delete();
        } else if (!file.getName().toLowerCase().endsWith(lowerSuffix)) {
            file.delete();
        }
    }

    /**
     * Deletes the entries of dir that filter accepts, whole trees for directories, and then dir
     * itself if it is left empty.
     */
    public static void deleteDirectory(File dir, FilenameFilter filter) {
        File[] children = dir.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                FileDeleter.delete(child);
            }
        }
        dir.delete();
    }

    /**
     * Returns {file count, total bytes} of file, walking at most maxDepth directory levels below it.
     * A single file counts as one.
     */
    public static long[] getDirStats(File file, int maxDepth) {
        long[] stats = new long[2];
        collectStats(file, maxDepth, stats);
        return stats;
    }

    private static void collectStats(File file, int depth, long[] stats) {
        if (file.isFile()) {
            stats[0]++;
            stats[1] += file.length();
            return;
        }
        if (depth < 0) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collectStats(child, depth - 1, stats);
            }
        }
    }

    /**
     * Names of every entry of dir, or null when dir cannot be listed.
     */
    public static String[] listFileNames(File dir) {
        return dir.list();
    }

    /**
     * Names of the sub-directories of dir, or null when dir cannot be listed.
     */
    public static String[] listSubDirs(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (File child : children) {
            if (child.isDirectory()) {
                names.add(child.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The absolute form of path. A path under the canonical form of one of the roots (for example a
     * symbolic link target) is rewritten under that root.
     */
    public static String resolvePath(String path, String[] roots) {
        String absolute = new File(path).getAbsolutePath();
        if (roots != null) {
            for (String root : roots) {
                if (absolute.startsWith(root)) {
                    return absolute;
                }
                try {
                    String canonical = new File(root).getCanonicalPath();
                    if (absolute.startsWith(canonical)) {
                        return root + absolute.substring(canonical.length());
                    }
                } catch (Exception e) {
                }
            }
        }
        return absolute;
    }

    /**
     * path relative to the first of dirs that holds it, with a leading separator, for example
     * "/sdcard" and "/sdcard/a/b" give "/a/b". A path under none of them is returned as is.
     */
    public static String getRelativePath(String path, String[] dirs) {
        if (dirs != null) {
            for (String dir : dirs) {
                if (!TextUtils.isEmpty(dir) && path.startsWith(dir)) {
                    return path.substring(dir.length());
                }
            }
        }
        return path;
    }
}
