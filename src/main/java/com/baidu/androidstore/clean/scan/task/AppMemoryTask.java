/*
 * Finds running apps to report as background memory and emits one APP_MEM item per app, sized by
 * the summed PSS of its processes. scanMemory first drops protected packages, apps whose running
 * state is 1 and packages cleaned within the last five minutes. It then sums PSS per app and sends
 * the items, progress and a final total to the listener. listRunningProcesses offers the same
 * recent-clean and protected-package filtering as a static helper.
 */
package com.baidu.androidstore.clean.scan.task;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.androidstore.clean.cache.CacheDeleteItem;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.process.RunningAppInfo;
import com.baidu.androidstore.clean.process.control.AppControlManager;
import com.baidu.androidstore.clean.net.TrashPrefs;
import com.baidu.androidstore.clean.net.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 后台运行内存扫描
 */
public class AppMemoryTask extends BaseScanner {

    private final ActivityManager activityManager;
    /**
     * Five minutes in milliseconds (300,000); packages cleaned more recently than this are left
     * out of the results.
     */
    private static final long MEMORY_CLEAN_INTERVAL = 1000 * 60 * 5;

    public AppMemoryTask(Context context, TrashScanHandler listener) {
        super(context, listener);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * With listAll true, the raw running-app list is returned; otherwise recently cleaned and
     * protected packages are removed. The cleaned list is read only when the last clean is under
     * five minutes old.
     */
    public static List<RunningAppInfo> listRunningProcesses(Context context,
            boolean listAll) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppInfo> appList = AppControlManager.getRunningApps(context, am,
                new HashMap<String, RunningAppInfo>(), true, false, null);
        if (!listAll) {
            List<String> cleanedPkgs = null;
            List<RunningAppInfo> invisibles = new ArrayList<RunningAppInfo>();
            long lastCleaned = TrashPrefs.getMemTrashLastCleanedTime(context);
            if ((System.currentTimeMillis() - lastCleaned) < MEMORY_CLEAN_INTERVAL) {
                cleanedPkgs = TrashPrefs.getCleanedPackages(context);
            }
            for (RunningAppInfo appInfo : appList) {
                if ((cleanedPkgs != null && cleanedPkgs.contains(appInfo.packageName))
                        || PROTECTED_PACKAGES.contains(appInfo.packageName)) {
                    invisibles.add(appInfo);
                }
            }
            appList.removeAll(invisibles);
        }
        return appList;
    }

    private void scanMemory(int totalProgress) {
        if (cancelled) {
            return;
        }
        HashMap<String, RunningAppInfo> pkgs = new HashMap<String, RunningAppInfo>();
        List<RunningAppInfo> totalAppList;
        try {
            // Any failure here ends the scan with no progress or finish events.
            totalAppList = AppControlManager.getRunningApps(context, activityManager, pkgs, true, false, null, 0);
        } catch (Exception e) {
            return;
        }

        if (cancelled) {
            return;
        }

        List<String> cleanedPkgs = null;
        long lastCleaned = TrashPrefs.getMemTrashLastCleanedTime(context);
        if ((System.currentTimeMillis() - lastCleaned) < MEMORY_CLEAN_INTERVAL) {
            cleanedPkgs = TrashPrefs.getCleanedPackages(context);
        } else {
            // An empty list keeps the contains check below free of null handling.
            cleanedPkgs = Collections.emptyList();
        }

        Iterator<RunningAppInfo> iterator = totalAppList.iterator();
        AppControlManager appControlManager = AppControlManager.getInstance(context);
        if (totalAppList.size() > 0) {
            // Running states are refreshed once, before the per-app getRunningState lookups.
            appControlManager.refreshRunningStates();
        }

        while (iterator.hasNext()) {
            RunningAppInfo app = iterator.next();
            if (PROTECTED_PACKAGES.contains(app.packageName)) {
                iterator.remove();
                continue;
            }
            int state = appControlManager.getRunningState(app.packageName);
            if (state == 1) {
                iterator.remove();
                continue;
            }
            if (cleanedPkgs.contains(app.packageName)) {
                iterator.remove();
                continue;
            }
            int[] pids = app.getPidArray();
            int[] memories = SystemInfo.getProcessPss(activityManager, pids);
            // mode collects the app's PSS over all its pids; for pids at 1000 and 500, a
            // non-ignored app gains 1500, while an ignored one gains 801 plus 400, because each
            // weighted value is truncated to int.
            for (int size : memories) {
                // memory of ignored apps is weighted down
                app.mode += (int) (size * (app.ignored ? 0.80110615F : 1.0F));
            }
        }

        long totalMemBytes = 0;
        int totalAppCount = totalAppList.size();
        // An empty result reports the whole progress share at once.
        if (totalAppCount == 0) {
            listener.updateProgress(false, totalProgress, null);
        }

        for (int index = 0; index < totalAppCount; ++index) {
            // Cancellation partway through returns without onTypeFinished.
            if (cancelled) {
                return;
            }
            RunningAppInfo app = totalAppList.get(index);
            TrashItem item = new CacheDeleteItem();
            item.type = TrashType.APP_MEM;
            item.pkgName = app.packageName;
            // Apps already in CleanItemCache advance progress but add no item and no size.
            if (CleanItemCache.getInstance().contains(item)) {
                int progress = calcProgressShare(totalProgress, index, totalAppCount);
                listener.updateProgress(false, progress, app.label);
                continue;
            }
            item.visible = app.killable;
            item.appName = app.label;
            // For example, a mode of 2048 gives 2,097,152 bytes.
            item.size = app.mode * 1024L;// unit is kb
            totalMemBytes += item.size;
            if (!cancelled) {
                listener.onItemFound(item);
            }
            int progress = calcProgressShare(totalProgress, index, totalAppCount);
            listener.updateProgress(false, progress, app.label);
            // The display name falls back from the label to the package name.
            String name = item.appName != null ? item.appName : item.pkgName != null ? item.pkgName : null;
            listener.notifyItemFound(false, name, item.size, TrashType.APP_MEM, 1);
        }

        // Reached only when the loop completes without cancellation, carrying the sum of the
        // reported item sizes.
        listener.onTypeFinished(false, TrashType.APP_MEM, totalMemBytes);
    }

    @Override
    public void scan(int totalProgress) {
        reportCategory(TrashType.APP_MEM);
        scanning = true;
        scanMemory(totalProgress);
        scanning = false;
    }
}
