/*
 * Measures the cache size of each installed app and reports non-empty caches to the scan listener
 * as APP_CACHE items. scanPackageCaches spreads the app list over two pooled worker threads, which
 * claim apps through a shared counter, and blocks on a latch until both stop. Per-app results
 * reach the listener under one lock, and onTypeFinished reports the summed size only when the pass
 * ends without cancellation.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.net.PackageCacheUtils;
import com.baidu.androidstore.clean.stat.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用缓存扫描.
 */
public class AppCacheTask extends BaseScanner {

    /**
     * Records through PackageCacheUtils that caches were cleaned, and stores the current time as
     * the app-cache zero time in TrashPrefs.
     */
    public static void markCacheCleaned(Context context) {
        PackageCacheUtils.markCacheCleaned(context);
        TrashPrefs.setReportAppCacheZeroTime(System.currentTimeMillis());
    }

    public AppCacheTask(Context context, TrashScanHandler listener) {
        super(context, listener);
    }

    /**
     * Returns the cache bytes summed so far; a cancelled scan also returns this partial total, but
     * sends no onTypeFinished.
     */
    private long scanPackageCaches(final int totalProgress) {
        if (cancelled) {
            return 0;
        }

        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = null;
        try {
            // A failing or null package query is treated as an empty app list instead of aborting
            // the scan.
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }
        final List<ApplicationInfo> applications = apps;
        // A one-element array lets the anonymous workers add to the total; the writes happen only
        // inside the mutex block.
        final long[] totalCacheSize = new long[1];
        final int size = applications.size();
        // With no apps, the whole progress share is reported at once, because the workers will
        // report none.
        if (size == 0) {
            listener.updateProgress(false, totalProgress, null);
        }
        final List<String> whitePkgList = new ArrayList<String>();
        if (TrashPrefs.isUseAppCachePkgWhite()) {
            whitePkgList.addAll(TrashPrefs.getAppCachePkgWhiteList());
        }
        final List<String> zeroCachePkgList = new ArrayList<String>();
        // Each worker takes the next index with getAndIncrement, so every app is handled by
        // exactly one thread; with 5 apps the threads draw 0 to 4 between them, and each stops
        // once it draws 5 or more.
        final AtomicInteger taskIndex = new AtomicInteger(0);
        final Object mutex = new Object();
        final int threadCount = 2;
        // Each worker counts down once when it leaves its loop, so await returns after both have
        // stopped.
        final CountDownLatch latch = new CountDownLatch(threadCount);

        for (int i = 0; i < threadCount; ++i) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    while (!cancelled) {
                        int index = taskIndex.getAndIncrement();
                        if (index >= size) {
                            break;
                        }
                        ApplicationInfo appInfo = applications.get(index);
                        // This one package is skipped without a progress update.
                        if (TextUtils.equals("com.psafe.msuite", appInfo.packageName)) {
                            continue;
                        }

                        int progress = calcProgressShare(totalProgress, index, size);
                        final String appName = appInfo.loadLabel(pm).toString();
                        listener.updateProgress(false, progress, appName);
                        String pkg = appInfo.packageName;
                        if (!PROTECTED_PACKAGES.contains(pkg) && !whitePkgList.contains(pkg)) {
                            long cache;
                            // A negative size is skipped, with no item and no zero-cache entry.
                            if ((cache = PackageCacheUtils.getCacheSize(context, pkg, true)) < 0) {
                                continue;
                            }
                            if (cancelled) {
                                break;
                            }
                            // Serializes the list updates, the running total and the listener
                            // callbacks between the two workers.
                            synchronized (mutex) {
                                if (cache == 0) {
                                    zeroCachePkgList.add(appInfo.packageName);
                                    continue;
                                }
                                TrashItem item = new TrashItem();
                                item.type = TrashType.APP_CACHE;
                                item.pkgName = appInfo.packageName;
                                item.appName = appName;
                                item.filePath = appInfo.sourceDir;
                                item.size = cache;
                                listener.onItemFound(item);
                                totalCacheSize[0] += cache;
                                String name;
                                if (item.appName != null) {
                                    name = item.appName;
                                } else if (item.pkgName != null) {
                                    name = item.pkgName;
                                } else {
                                    name = null;
                                }
                                listener.notifyItemFound(false, name, cache, TrashType.APP_CACHE, 1);
                            }
                        }
                    }
                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and treats the interruption as a cancellation, so no
            // finish event follows.
            Thread.currentThread().interrupt();
            cancelled = true;
        }

        if (cancelled) {
            return totalCacheSize[0];
        }
        cancelled = true;
        listener.onTypeFinished(false, TrashType.APP_CACHE, totalCacheSize[0]);

        return totalCacheSize[0];
    }

    @Override
    public void scan(int totalProgress) {
        reportCategory(TrashType.APP_CACHE);
        scanning = true;
        scanPackageCaches(totalProgress);
        scanning = false;
    }
}
