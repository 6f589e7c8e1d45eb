/*
 * Holds one lazily built ScanSnapshot shared by the scanners and guarded by a reference count.
 * acquire builds the snapshot if it is absent and counts a user. release lowers the count and,
 * once it reaches zero, schedules clearSnapshot two minutes later, which discards the snapshot
 * only if nobody has acquired it in the meantime. The roots given on the first getInstance call
 * are kept, and later arguments are ignored.
 */
package com.baidu.androidstore.clean.scan.task;

import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.clean.scan.hash.StringHasher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 清理缓存
 */
public class ScanCache {
    private static volatile ScanCache instance;
    private int refCount = 0;

    private String[] roots;

    private ScanSnapshot snapshot;

    private ScanCache(String[] roots) {
        this.roots = roots;
    }

    public static ScanCache getInstance(String[] roots) {
        if (instance == null) {
            synchronized (ScanCache.class) {
                if (instance == null) {
                    instance = new ScanCache(roots);
                }
            }
        }
        return instance;
    }

    /**
     * Collects the distinct top-level directory names across all existing roots, plus the
     * installed package names. Each name is keyed by StringHasher.hashString of the name,
     * lower-cased for packages, and maps back to the original string. A name seen under two roots
     * is added once.
     */
    private ScanSnapshot buildSnapshot() {
        ScanSnapshot snapshot = new ScanSnapshot();

        List<String> dirs = new ArrayList<>();
        if (this.roots != null) {
            for (String rootPath : this.roots) {
                File rootFile = new File(rootPath);
                if (!rootFile.exists()) {
                    continue;
                }
                String[] paths = rootFile.list();
                if (paths != null) {
                    for (String path : paths) {
                        File folder = new File(rootFile, path);
                        if (folder.isDirectory() && !dirs.contains(path)) {
                            dirs.add(path);
                        }
                    }
                }
            }
        }

        snapshot.dirNameMap = new HashMap<>(dirs.size());
        int size = dirs.size();
        String name;
        for (int i = 0; i < size; i++) {
            name = dirs.get(i);
            dirs.set(i, StringHasher.hashString(name));
            snapshot.dirNameMap.put(dirs.get(i), name);
        }

        List<String> files = StorageUtils.getInstalledPackageNames();
        snapshot.lowerNameMap = new HashMap<>(files.size());

        size = files.size();

        for (int i = 0; i < size; i++) {
            name = files.get(i);
            files.set(i, StringHasher.hashString(name.toLowerCase()));
            snapshot.lowerNameMap.put(files.get(i), name);
        }

        snapshot.whitelist = CleanDatabaseHelper.getInstance().getAllPaths();

        return snapshot;
    }

    /**
     * Checked under the same lock as acquire, so a scan that starts before the delayed task runs
     * keeps the snapshot alive.
     */
    final synchronized void clearSnapshot() {
        if (refCount > 0) {
            return;
        }
        this.snapshot = null;
    }

    public synchronized ScanSnapshot acquire() {
        refCount++;
        if (this.snapshot == null) {
            this.snapshot = buildSnapshot();
        }
        return this.snapshot;
    }

    public synchronized void release() {
        refCount--;

        if (refCount > 0) {
            return;
        }
        // Delayed by 120000 ms so that a scan starting soon after can reuse the snapshot instead
        // of rebuilding it.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearSnapshot();
            }
        }, 120000);
    }

}
