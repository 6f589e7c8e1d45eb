/*
 * Runs silent app actions in the background. startAction wraps an AppActionInfo in an intent;
 * onStartCommand checks it, counts it in pendingCount and posts it as message 10001 to a
 * SilentActionHandler running on its own HandlerThread. broadcastResult sends the finished info
 * back under ACTION_RESULT, which AppManagerReceiver handles. processPackage removes a package
 * with root, choosing the method from the application flags, and destroying the service quits the
 * thread and ends the process.
 */
package com.baidu.androidstore.appmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicInteger;

public class AppSilentActionService extends Service {

    public static final String ACTION_RESULT = "com.baidu.androidstore.APP_SILENT_ACTION_RESULT";
    public static final String ACTION_INFO = "action_info";
    /**
     * These action codes travel in AppActionInfo.action, and AppManagerReceiver switches on the
     * same values.
     */
    public static final int ACTION_INSTALL_APP = 0;
    public static final int ACTION_UPDATE_APP = 1;
    public static final int ACTION_INSTALL_SYSTEM_APP = 2;
    public static final int ACTION_UPDATE_SYSTEM_APP = 3;
    // 4 and 5 are handled alike: the package is removed with root through processPackage.
    // uninstallApp sends 5.
    public static final int ACTION_UINSTALL_SYSTEM_APP = 4;
    public static final int ACTION_REMOVE_SYSTEM_APP = 5;
    public static final int ACTION_REQUEST_ROOT = 6;

    private SilentActionHandler actionHandler;
    SilentStopHandler actionObserver;
    private HandlerThread actionThread;
    /**
     * Incremented once for each action posted to the handler.
     */
    AtomicInteger pendingCount;

    /**
     * Turns a null key or path into an empty string so later code can use them without null
     * checks; returns null for a null intent or a missing extra.
     */
    public static AppActionInfo getActionInfo(Intent intent) {
        AppActionInfo info = null;
        if (intent != null) {
            info = intent.getParcelableExtra(ACTION_INFO);
            if (info != null) {
                if (info.key == null) {
                    info.key = "";
                }
                if (info.path == null) {
                    info.path = "";
                }
            }
        }
        return info;
    }

    public static void startAction(Context context, AppActionInfo actionInfo) {
        Intent intent = new Intent(context, AppSilentActionService.class);
        intent.putExtra(ACTION_INFO, actionInfo);
        context.startService(intent);
    }

    void broadcastResult(AppActionInfo actionInfo) {
        Intent action = new Intent(ACTION_RESULT);
        action.putExtra(ACTION_INFO, actionInfo);
        sendBroadcast(action);
    }

    /**
     * An updated system app is first uninstalled with su pm, and on success the method calls
     * itself, so the package is looked up again and handled according to its new flags. A system
     * app without updates has its apk at publicSourceDir deleted with root, while any other app is
     * uninstalled with su pm. A package that is not found gives false.
     */
    final boolean processPackage(Context context, String packageName, PackageEntry entry) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                boolean success = AppManagerUtils.uninstallApkBySuPm(context, packageName, entry);
                if (success) {
                    result = processPackage(context, packageName, entry);
                }
            } else {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    result = AppManagerUtils.deleteApkWithRoot(context, info.publicSourceDir, entry);
                } else {
                    result = AppManagerUtils.uninstallApkBySuPm(context, packageName, entry);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        actionThread = new HandlerThread("AppActionThread");
        actionThread.start();
        actionHandler = new SilentActionHandler(this, actionThread.getLooper());
        actionObserver = new SilentStopHandler(this);
        pendingCount = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionThread.quit();
        // Killing the process ends everything in it, not only this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, or an intent without info queues
        // nothing.
        AppActionInfo actionInfo = getActionInfo(intent);
        if (actionInfo != null) {
            pendingCount.incrementAndGet();
            actionHandler.obtainMessage(10001, actionInfo)
                    .sendToTarget();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
