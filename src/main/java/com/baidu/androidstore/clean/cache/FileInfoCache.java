/*
 * A process-wide cache of FileCacheEntry objects keyed by resolved file path. getFileInfo resolves
 * a name against the storage roots read at construction, checks that it is a regular file, and
 * under the instance lock reuses the stored entry or builds a new one by reading APK info through
 * PackageHelper.
 */
package com.baidu.androidstore.clean.cache;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.AppInfo;
import com.baidu.androidstore.clean.net.PackageHelper;

import java.io.File;
import java.util.HashMap;

public class FileInfoCache {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static FileInfoCache instance = null;
    private String[] storageRoots = null;

    private long lastCheck = 0;
    private volatile boolean loaded = false;

    private final HashMap<String, FileCacheEntry> entries = new HashMap<>();

    private FileInfoCache() {
        // Storage roots are read once, so the roots are those present when the singleton is first
        // created.
        storageRoots = StorageUtils.getStoragePaths(StoreApplication.getAppContext());
    }

    /**
     * Sets kind to 1 when no APK info can be read; otherwise copies appName into summary,
     * versionCode into category and versionName into label.
     */
    private static FileCacheEntry buildEntry(File file, String path) {
        FileCacheEntry entry = new FileCacheEntry();
        entry.path = path;
        entry.modifiedTime = file.lastModified();
        entry.size = file.length();

        AppInfo appInfo = PackageHelper.getApkInfo(StoreApplication.getAppContext(), path);
        if (appInfo == null) {
            entry.kind = 1;
        } else {
            entry.pkgName = appInfo.packageName;
            entry.summary = appInfo.appName;
            entry.category = appInfo.versionCode;
            entry.label = appInfo.versionName;
        }
        return entry;
    }

    public static FileInfoCache getInstance() {
        synchronized (FileInfoCache.class) {
            if (null == instance) {
                instance = new FileInfoCache();
            }
        }
        return instance;
    }

    public FileCacheEntry getFileInfo(String fileName) {
        if (fileName != null) {
            // Lookups and map keys both use the resolved form of the name.
            fileName = StorageUtils.resolvePath(fileName, storageRoots);
            File file = new File(fileName);
            if (file.isFile()) {
                synchronized (this) {
                    FileCacheEntry entry = entries.get(fileName);
                    // Staleness is judged only by length: a cached 2048-byte entry is reused while
                    // file.length() is 2048 and rebuilt once it becomes 4096, while a same-size
                    // change keeps the old entry.
                    if (entry == null || entry.size != file.length()) {
                        entry = buildEntry(file, fileName);
                        // entry.path equals the resolved fileName, so this is the same key used by
                        // the lookup above.
                        entries.put(entry.path, entry);
                    }
                    return entry;
                }
            }
        }
        return null;
    }
}
