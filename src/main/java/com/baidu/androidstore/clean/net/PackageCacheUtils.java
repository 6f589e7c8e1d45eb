package com.baidu.androidstore.clean.net;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cache sizes of installed apps, and the system-wide cache clean.
 */
public class PackageCacheUtils {

    /**
     * Bytes of cache the package holds, or -1 when the size cannot be read. From API level 26 the
     * storage stats service answers (with the usage-access permission) and its figure includes the
     * external cache; before that the package manager's size observer answers within two seconds,
     * and includeExternal adds the external cache.
     */
    public static long getCacheSize(Context context, String packageName, boolean includeExternal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager manager = (StorageStatsManager) context
                        .getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                        packageName, Process.myUserHandle());
                return stats.getCacheBytes();
            } catch (Exception e) {
                return -1;
            }
        }
        final long[] result = {-1};
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            final boolean external = includeExternal;
            method.invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded && stats != null) {
                        result[0] = stats.cacheSize + (external ? stats.externalCacheSize : 0);
                    }
                    latch.countDown();
                }
            });
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return -1;
        }
        return result[0];
    }

    /**
     * Asks the package manager to free all the storage it can, which empties the caches of every
     * app. Devices that refuse it keep their caches.
     */
    public static void markCacheCleaned(Context context) {
        try {
            Method method = PackageManager.class.getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            method.invoke(context.getPackageManager(), Long.MAX_VALUE, null);
        } catch (Exception e) {
        }
    }
}
