/*
 * Decides which running packages may be offered for cleaning, and keeps a per-package state map
 * loaded from the database. getRunningApps walks the running processes and then the started
 * services, turning each into a package name. For each package it builds or reuses a
 * RunningAppInfo through the caller's cache and applies the killable and protection rules. In mode
 * 1 it also skips packages whose stored state is 1, then collects the visible entries. Input
 * method and home lookups are cached in static fields for 30 seconds and 5 minutes, and reads and
 * writes of the state map lock on the map itself.
 */
package com.baidu.androidstore.clean.process.control;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.appinfo.AppInfo;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;
import com.baidu.androidstore.clean.net.PackageHelper;
import com.baidu.androidstore.clean.net.SystemInfo;
import com.baidu.androidstore.clean.module.taskman.utils.AppTaskUtils;
import com.baidu.androidstore.clean.process.RunningAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 决定包名是否是常用清理的提供类
 *
 */
public class AppControlManager {

    /**
     * 不建议清理的包
     */
    private static final String[] PROTECTED_PACKAGES = new String[]{
            "com.android.providers.", "system", "com.android.phone",
            "android", "com.android.systemui", "com.android.defcontainer",
            "com.google.android.gsf.login", "com.google.android.partnersetup",
            "com.google.android.backuptransport"};

    /**
     * Single shared instance, built lazily by the synchronized getInstance.
     */
    private static AppControlManager sInstance;
    private static String[] sIgnoredPrefixes = new String[0];
    /**
     * Exact package names checked by isIgnoredPackage, which computeState uses to give a package
     * state 1.
     */
    private static String[] sIgnoredPackages = new String[0];

    /**
     * 上次获取的输入法包名
     */
    private static String sPackageCached = null;
    /**
     * Elapsed-realtime millis of the last input method lookup; starting at 0 makes the first call
     * look up as soon as 30 seconds of uptime have passed.
     */
    private static long sPackageCachedTime = 0;

    /**
     * 上次获取的默认 Launcher
     */
    private static String sHomeCached = null;
    /**
     * Elapsed-realtime millis of the last home lookup, compared against a 5 minute window.
     */
    private static long sHomeCachedTime = 0;

    /**
     * Filled once by getLauncherPackages and then returned as the same shared list.
     */
    private static ArrayList<String> sLauncherPackages = new ArrayList<String>();

    private final AppControlDbHelper _helper;

    /**
     * 应用的运行状态
     */
    private final HashMap<String, Integer> _running = new HashMap<String, Integer>();

    private final ArrayList<AppTaskUtils.PackageChangeListener> _listeners = new ArrayList<AppTaskUtils.PackageChangeListener>();

    private AppControlManager(Context context) {
        // Built from the application context, so the helper keeps no reference to the caller's
        // context.
        _helper = new AppControlDbHelper(context.getApplicationContext());
        SQLiteDatabase db = _helper.getWritableDatabase();
        // Every stored row is loaded into _running once; the database is closed right after, so
        // later state lookups read only the map.
        Cursor c = db.query(AppControlDbHelper.APP_RUNNING, new String[]{AppControlDbHelper.P_NAME,
                AppControlDbHelper.P_TYPE}, null, null, null, null, null);
        while (c.moveToNext()) {
            _running.put(c.getString(0), c.getInt(1));
        }
        c.close();
        db.close();
    }

    /**
     * Returns a stored nonzero state unchanged. With no record, an ignored package, the default
     * home app or the current input method gets 1, and anything else gets -1. Example: the default
     * launcher with no stored state gets 1, while an ordinary user app gets -1.
     */
    private int computeState(AppInfo app) {
        int state = 1;
        String packageName = app.packageName;
        int currentState = getRunningState(packageName);
        // 0 表示尚无记录的状态
        if (currentState != 0) {
            return currentState;
        }
        if (!isIgnoredPackage(packageName) && !packageName.equals(getDefaultHomePackage()) && !packageName.equals(getCachedPackageName())) {
            state = -1;
        }
        return state;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and read the database
     * once.
     */
    public synchronized static AppControlManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppControlManager(context);
        }
        return sInstance;
    }

    /**
     * Prefers the pkgList entry equal to the process name, else the last entry, else the process
     * name itself. Example: process com.a:remote with pkgList [com.a] yields com.a; process com.a
     * with pkgList [com.b, com.a] yields com.a.
     */
    public static String getProcessPackageName(RunningAppProcessInfo proc) {
        String processName = proc.processName;
        String packageName = null;
        if (proc.pkgList != null) {
            for (String pkg : proc.pkgList) {
                packageName = pkg;
                if (packageName.equals(processName)) {
                    break;
                }
            }
        }
        if (packageName != null) {
            processName = packageName;
        }
        return processName;
    }

    public static List<RunningAppInfo> getRunningApps(Context context,
                                                      ActivityManager am, HashMap<String, RunningAppInfo> cache,
                                                      boolean needInfo, boolean limits,
                                                      ProgressTask<Void, RunningAppInfo, Void> task) {
        // Defaults to mode 1, which hides packages whose stored state is 1 and lists only killable
        // entries.
        return getRunningApps(context, am, cache, needInfo, limits, task, 1);
    }

    /**
     * Cache hits skip the killable and protection checks, so an entry keeps the flags it got when
     * first built. An entry is cached before the isComplete check, so incomplete entries are
     * cached too, while state-1 packages skipped in mode 1 are not.
     */
    public static List<RunningAppInfo> getRunningApps(Context context,
                                                      ActivityManager am, HashMap<String, RunningAppInfo> cache,
                                                      boolean needInfo, boolean limits,
                                                      ProgressTask<Void, RunningAppInfo, Void> task, int mode) {
        SystemClock.elapsedRealtime();
        ArrayList<RunningAppInfo> list = new ArrayList<RunningAppInfo>();
        // A null process list returns an empty list before any progress total is set.
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return list;
        }
        if (task != null) {
            // The progress total counts processes only; services are not included.
            task.setTotal(processes.size());
        }
        // At most 100 running services are examined.
        List<RunningServiceInfo> services = am.getRunningServices(100);
        AppControlManager manager = getInstance(context);
        for (RunningAppProcessInfo proc : processes) {
            String packageName = getProcessPackageName(proc);
            // 永远排除该包
            if (TextUtils.equals("com.psafe.msuite", packageName)) {
                continue;
            }
            // The cache is keyed by package, so several processes of one package merge into one
            // entry. It also carries entries across calls when the caller reuses the map.
            RunningAppInfo app = cache.get(packageName);
            if (app == null) {
                if (!isKillableApp(packageName, proc.uid)) {
                    // 不可清理的进程也要报告进度
                    if (task != null) {
                        task.publishValues();
                    }
                    continue;
                }
                app = new RunningAppInfo();
                if (needInfo) {
                    try {
                        app.copyFromProcess(AppInfoProvider.getAppInfo(packageName), proc);
                    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                        // uninstalled meanwhile
                        continue;
                    }
                } else {
                    // Without app details, the system flag comes from PackageHelper.isDeletable
                    // instead of AppInfo.
                    app.setProcessInfo(packageName, proc);
                    app.system = PackageHelper.isDeletable(context,
                            packageName);
                }
                app.bindManager(manager);
                // 特例，字符串写死
                if ("com.dianxinos.optimizer.duplay".equals(packageName)) {
                    app.killable = false;
                    app.ignored = true;
                    app.locked = true;
                }
                // 保护之后应该在界面上不被清理
                if (limits && app.killable && isProtected(app)) {
                    app.killable = false;
                }
            }
            // Checked on cache hits too, so a package whose state became 1 after it was cached is
            // dropped from later mode-1 listings.
            if (manager.getRunningState(packageName) == 1
                    && mode == 1) {
                // 不杀进程又隐藏，跳过这个应用
                continue;
            }
            app.addPid(proc.pid);
            cache.put(packageName, app);
            // 应用绑定 UID
            app.uid = proc.uid;
            // An entry missing label or icon stays in the cache but is neither published nor
            // listed.
            if (needInfo && !app.isComplete()) {
                continue;
            }
            if (task != null) {
                task.publishValues(app);
            }
            // May be reached once per process of the same package, so addIfVisible must drop
            // repeats.
            addIfVisible(app, list, mode);
        }
        // 包括系统服务组件也计算进来
        if (services != null) {
            for (RunningServiceInfo service : services) {
                // Services not started by a caller, or in the middle of restarting, are skipped.
                if (!service.started || service.restarting > 0) {
                    continue;
                }
                String packageName = service.service.getPackageName();
                // 永远排除该包
                if (TextUtils.equals("com.psafe.msuite", packageName)) {
                    continue;
                }
                RunningAppInfo app = cache.get(packageName);
                if (app == null) {
                    // In this pass a non-killable service publishes no progress, unlike the
                    // process pass.
                    if (!isKillableApp(packageName, service.uid)) {
                        continue;
                    }
                    app = new RunningAppInfo();
                    if (needInfo) {
                        try {
                            app.copyFromService(AppInfoProvider.getAppInfo(packageName), service);
                        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                            // uninstalled meanwhile
                            continue;
                        }
                    } else {
                        app.setServiceInfo(packageName, service);
                        app.system = PackageHelper.isDeletable(context, packageName);
                    }
                    app.bindManager(manager);
                    // 保护之后应该在界面上不被清理
                    if (limits && app.killable && isProtected(app)) {
                        app.killable = false;
                    }
                }
                if (manager.getRunningState(packageName) == 1
                        && mode == 1) {
                    continue;
                }
                // A pid already recorded during the process pass is dropped by addPid.
                app.addPid(service.pid);
                cache.put(packageName, app);
                if (needInfo && !app.isComplete()) {
                    continue;
                }
                if (task != null) {
                    task.publishValues(app);
                }
                addIfVisible(app, list, mode);
            }
        }
        return list;
    }

    /**
     * RunningAppInfo does not override equals, so contains compares identity; this catches repeats
     * because cache hits return the same object. Mode 0 lists every entry, and other modes list
     * only killable ones.
     */
    private static void addIfVisible(RunningAppInfo app,
                                     List<RunningAppInfo> list, int mode) {
        if (list.contains(app)) {
            return;
        }
        if (app.killable
                || mode == 0) {
            list.add(app);
        }
    }

    /**
     * 是否排除出一键清理列表
     */
    public static boolean isProtected(RunningAppInfo app) {
        // Any one of four conditions protects: current input method, default home, foreground, or
        // any home-category package. app.packageName must not be null, since equals is called on
        // it.
        return app.packageName.equals(getCachedPackageName())
                || app.packageName.equals(getDefaultHomePackage())
                || app.foreground
                || getLauncherPackages().contains(app.packageName);
    }

    /**
     * Uids below 10000 are system uids, so processes running under them are never offered.
     */
    public static boolean isKillableApp(String packageName, int uid) {
        // 1. 用户应用
        // 2. 不是系统关键进程
        return uid >= 10000 && !isProtectedPackage(packageName)
                && !"com.dianxinos.optimizer.duplay".equals(packageName);
    }

    /**
     * Synchronized lazy fill: a non-empty query stores the sorted packages of all home-category
     * activities. A package with several such activities appears once per activity. An empty
     * result leaves the list empty, so the next call queries again.
     */
    public synchronized static ArrayList<String> getLauncherPackages() {
        if (sLauncherPackages.isEmpty()) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = StoreApplication.getAppContext().getPackageManager();
            List<ResolveInfo> launchers = pm.queryIntentActivities(mainIntent, 0);
            for (int i = 0; launchers != null && i < launchers.size(); i++) {
                ResolveInfo info = launchers.get(i);
                String name = info.activityInfo.packageName;
                sLauncherPackages.add(name);
            }
            Collections.sort(sLauncherPackages);
        }
        return sLauncherPackages;
    }

    /**
     * An entry matches exactly, or as a prefix when it ends in a dot. Example:
     * com.android.providers.media matches com.android.providers., while android matches only
     * android itself, not android.foo.
     */
    public static boolean isProtectedPackage(String packageName) {
        boolean exist = false;
        for (String pkg : PROTECTED_PACKAGES) {
            if (packageName.equals(pkg) || pkg.endsWith(".")
                    && packageName.startsWith(pkg)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Re-reads the default input method package once more than 30 seconds have passed since the
     * last read; between reads every caller gets the cached value.
     */
    public static String getCachedPackageName() {
        // 30秒请求一下
        if (sPackageCachedTime + 30 * DateUtils.SECOND_IN_MILLIS < SystemClock
                .elapsedRealtime()) {
            sPackageCached = SystemInfo.getDefaultInputMethodPackage(StoreApplication
                    .getAppContext());
            sPackageCachedTime = SystemClock.elapsedRealtime();
        }
        return sPackageCached;
    }

    /**
     * Exact match only; a null name returns false.
     */
    public static boolean isIgnoredPackage(String packageName) {
        boolean exist = false;
        if (packageName != null) {
            for (String pkg : sIgnoredPackages) {
                if (packageName.equals(pkg)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * Refreshes at most every 5 minutes by asking for the default home activity. On a
     * SecurityException or no resolution, it falls back to the only launcher when exactly one
     * exists, and otherwise keeps the previous value. The timestamp is updated either way, so a
     * failed lookup is not retried until the window passes.
     */
    public static String getDefaultHomePackage() {
        // 5分钟请求一下
        if (sHomeCachedTime + 5 * 60 * DateUtils.SECOND_IN_MILLIS < SystemClock
                .elapsedRealtime()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager pm = StoreApplication.getAppContext().getPackageManager();
            ResolveInfo info = null;
            try {
                info = pm.resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException e) {
                info = null;
            }
            if (info != null && info.activityInfo != null) {
                sHomeCached = info.activityInfo.packageName;
            } else {
                ArrayList<String> launchers = getLauncherPackages();
                if (launchers.size() == 1) {
                    sHomeCached = launchers.get(0);
                }
            }
            sHomeCachedTime = SystemClock.elapsedRealtime();
        }
        return sHomeCached;
    }

    /**
     * Returns 0 for a package with no record, which computeState treats as no state yet.
     */
    public int getRunningState(String pkgname) {
        synchronized (_running) {
            return _running.containsKey(pkgname) ? _running.get(pkgname)
                    : 0;
        }
    }

    /**
     * 检查已知应用，为尚无状态的应用补充运行状态
     */
    public void refreshRunningStates() {
        // Packages already in the map are skipped, as are packages isKillableApp rejects, so only
        // killable packages gain a state here.
        for (AppInfo app : AppInfoProvider.getAllApps()) {
            boolean known;
            synchronized (_running) {
                known = _running.containsKey(app.packageName);
            }
            if (known) {
                continue;
            }
            if (!isKillableApp(app.packageName, app.uid)) {
                continue;
            }
            // computeState runs outside the lock, so the key is checked again before writing; a
            // value another thread stored in between is kept.
            int value = computeState(app);
            synchronized (_running) {
                if (!_running.containsKey(app.packageName)) {
                    _running.put(app.packageName, value);
                }
            }
        }
    }

}
