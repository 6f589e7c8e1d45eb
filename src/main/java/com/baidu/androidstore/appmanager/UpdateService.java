/*
 * Service that fetches the server's update list and hands it to AppManager. onStartCommand reads
 * the fetch-now and notification extras and may show a single-app update notification. It then
 * stops when there is no network or the last check is too recent, and otherwise starts a
 * CheckAppUpdateTask that fills updateApps. Callbacks are matched against taskId so results from a
 * replaced task are dropped. On success it stores the check time, merges the list through
 * updateAppList, broadcasts UPDATE_CHANGED_ACTION when something changed and notifications are
 * allowed, and stops.
 */
package com.baidu.androidstore.appmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.CheckAppUpdateTask;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpdateService extends Service implements TaskCallback {

    private static final String TAG = "UpdateService";

    public static final String UPDATE_CHANGED_ACTION = "com.baidu.androidstore.UPDATE_CHANGED";

    public static final String EXTRA_FETCH_NOW = "fecth_now";

    public static final String EXTRA_ENABLE_NOTIF = "can_notif";

    private AppConfig settings;

    private AppManager updateManager;

    private CheckAppUpdateTask fetchTask;

    private List<AppUpdateInfo> updateApps;

    /**
     * Identity of the current fetch task; success and failure callbacks carrying any other id are
     * ignored.
     */
    private volatile int taskId;

    /**
     * Copied from the start intent on each fetch and read in onSuccess to decide whether to
     * broadcast.
     */
    private volatile boolean canNotify = true;

    public static void startUpdate(Context context) {
        // Defaults to no forced fetch, with notifications enabled.
        startUpdateWithFlags(context, false, true);
    }

    public static void startUpdateWithFlags(Context context, boolean fetchNow, boolean enableNotif) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_FETCH_NOW, fetchNow);
        intent.putExtra(EXTRA_ENABLE_NOTIF, enableNotif);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppConfig.getInstance(this);
        updateManager = AppManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
        }
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        Logger.d(TAG, "UpdateService onFailed " + taskId);
        if (taskId == this.taskId) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "UpdateService onStartCommand");

        boolean fetchNow = false;
        boolean enableNotif = true;

        // A sticky restart delivers a null intent, which keeps these defaults.
        if (intent != null) {
            fetchNow = intent.getBooleanExtra(EXTRA_FETCH_NOW, false);
            enableNotif = intent.getBooleanExtra(EXTRA_ENABLE_NOTIF, true);
        }

        if (enableNotif) {
            NotificationHelper.notifySingleAppUpdate(this);
        }

        long lastCheckTime = settings.getLastCheckUpdateTime();
        long checkInterval = settings.getCheckUpdateInterval();
        long now = System.currentTimeMillis();
        if (!DeviceUtils.isNetworkAvailable(this)) {
            stopSelf();
        } else if (fetchNow || lastCheckTime <= 0 || now - lastCheckTime > checkInterval - 1000) {
            fetchUpdateAppList(enableNotif);
        } else {
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public void onSuccess(int taskId) {
        Log.d(TAG, "UpdateService onSuccess " + taskId + " apps size: " + updateApps.size());

        if (taskId == this.taskId) {
            long now = System.currentTimeMillis();
            settings.setLastCheckUpdateTime(now);

            boolean changed = updateManager.updateAppList(updateApps);
            if (changed) {
                if (canNotify) {
                    notifyUpdateChanged();
                }
            }
            stopSelf();
        }
    }

    private void fetchUpdateAppList(boolean enableNotif) {
        // Cancelling the old task plus the new taskId below means a late callback from it no
        // longer matches.
        if (fetchTask != null) {
            fetchTask.cancel();
        }
        canNotify = enableNotif;
        updateApps = new ArrayList<AppUpdateInfo>();
        fetchTask = new CheckAppUpdateTask(this, updateApps);
        // The task's hash code serves as its id; it is set on the task so callbacks can report it
        // back.
        taskId = fetchTask.hashCode();
        fetchTask.setTaskId(taskId);
        fetchTask.setListener(this);

        HttpTaskManager.getInstance().execute(fetchTask);

        Logger.d(TAG, "UpdateService fetchUpdateAppList " + taskId);
    }

    public void notifyUpdateChanged() {
        Intent intent = new Intent(UPDATE_CHANGED_ACTION);
        sendBroadcast(intent);
    }

}
