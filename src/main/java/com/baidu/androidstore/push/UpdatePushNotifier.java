/*
 * Shows an update notification for one installed app. process looks up the AppManager update entry
 * keyed by package name and version code; an unblocked entry becomes currentApp and is shown at
 * once, while a missing one starts a CheckAppUpdateTask whose onSuccess refreshes AppManager and
 * repeats the lookup. currentApp is the state later steps read: the icon fallback and
 * buildContentIntent, which installs a finished download by broadcast or else opens the update
 * page. taskId ties each callback to the latest fetch.
 */
package com.baidu.androidstore.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerReceiver;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.CheckAppUpdateTask;
import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Push消息通知栏展示处理.
 */
public class UpdatePushNotifier extends PushNotificationBase implements TaskCallback {

    private final UpdatePushMessage pushMessage;

    private AppManager appManager; // 应用列表管理器
    /**
     * Used in process and onSuccess to drop pushes for packages with no install record.
     */
    private AppInstallManager appInstallManager;

    // 可更新应用信息
    private AppUpdateInfo currentApp;
    // 检查升级任务
    private CheckAppUpdateTask fetchTask;
    // 检查的升级应用列表
    private List<AppUpdateInfo> appList;
    // 更新应用列表任务ID
    private volatile int taskId;

    public UpdatePushNotifier(Context context, UpdatePushMessage message) {
        super(context);

        pushMessage = message;

        appManager = AppManager.getInstance(context);
        appInstallManager = AppInstallManager.getInstance(context);
    }

    private void fetchUpdateList() {
        // Any earlier task is cancelled first, and a fresh appList is made each time, so the list
        // read in onSuccess is the one handed to the latest task.
        if (fetchTask != null) {
            fetchTask.cancel();
        }
        appList = new ArrayList<AppUpdateInfo>();
        fetchTask = new CheckAppUpdateTask(context, appList);
        // The task's hash becomes its id and onSuccess accepts only that id; the field is volatile
        // so a callback on another thread sees the newest value.
        taskId = fetchTask.hashCode();
        fetchTask.setTaskId(taskId);
        fetchTask.setListener(this);
        HttpTaskManager.getInstance().execute(fetchTask);

        Logger.log("AppUpdateProcessor", "AppUpdateProcessor fetchUpdateAppList " + taskId);
    }

    /**
     * Requires currentApp to be set: the icon fallback reads currentApp.packageId without a null
     * check.
     */
    private void showUpdateNotification() {
        Bitmap icon = null;
        Bitmap picture = null;

        if (!TextUtils.isEmpty(pushMessage.icon)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushMessage.icon));
            if (cachedImage != null) {
                icon = cachedImage.getBitmap();
            }
            if(icon != null) {
                icon = scaleAppIcon(icon);
            }
        }
        if(icon == null) {
            if(!TextUtils.isEmpty(currentApp.packageId)) {
                com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                        com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(
                                "pkg://" + currentApp.packageId));
                if (cachedImage != null) {
                    icon = cachedImage.getBitmap();
                }
                if (icon != null) {
                    icon = scaleAppIcon(icon);
                }
            }
        }
        if (!TextUtils.isEmpty(pushMessage.picture)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushMessage.picture));
            if (cachedImage != null) {
                picture = cachedImage.getBitmap();
            }
        }

        PendingIntent contentIntent = buildContentIntent();
        PendingIntent deleteIntent = buildDeleteIntent();

        if (!TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && contentIntent != null) {
            if (NotificationHelper.showPushNotification(context, pushMessage.msgId, pushMessage.title,
                    pushMessage.content, icon, picture, contentIntent, deleteIntent)) {
                // 展示成功则删除该通知的数据
                pushMessage.cancelNotification(context);
            }
        }
    }

    public PendingIntent buildContentIntent() {
        // Null until an update entry has been chosen; both callers of showUpdateNotification set
        // currentApp first.
        if (currentApp == null) {
            return null;
        }
        PendingIntent result;
        // Request codes come from the message id, so PendingIntents of different messages never
        // replace one another.
        if (currentApp.isDownloadComplete()) {
            // A finished download is installed by an explicit broadcast to AppManagerReceiver with
            // the saved APK path and package name; its action differs from the dismiss broadcast,
            // so the shared request code does not merge the two.
            Intent intent = new Intent("com.baidu.androidstore.APP_MANAGER_INSTALL_APP");
            intent.setClassName(context.getPackageName(), AppManagerReceiver.class.getName());
            intent.putExtra("start_by_who", 1002);
            intent.putExtra("push_msg_id", pushMessage.msgId);
            intent.putExtra("apk_path", currentApp.savePath);
            intent.putExtra("package_name", currentApp.packageName);
            result = PendingIntent.getBroadcast(context, String.valueOf(pushMessage.msgId).hashCode()
                    , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Otherwise the update page opens with list type 1 and the package id, as an activity
            // PendingIntent, which again cannot collide with the dismiss broadcast.
            Intent updateIntent = new Intent(context, AppUpdateActivity.class);
            updateIntent.putExtra("start_by_who", 1002);
            updateIntent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
            updateIntent.putExtra("app_list_type", 1);
            updateIntent.putExtra("update_notif_app_key", currentApp.packageId);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result = PendingIntent.getActivity(context, String.valueOf(pushMessage.msgId).hashCode(),
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return result;
    }

    public PendingIntent buildDeleteIntent() {
        Intent intent = new Intent("com.baidu.androidstore.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(),
                StoreReceiver.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        // For msgId 7 the request code is "7".hashCode() = 55, the same number the tap intent
        // uses.
        PendingIntent result = PendingIntent.getBroadcast(context, String.valueOf(pushMessage.msgId).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    public void process() {
        if(pushMessage == null || TextUtils.isEmpty(pushMessage.packageName)) {
            return;
        }

        final String packageName = pushMessage.packageName;
        final int versionCode = pushMessage.versionCode;

        // An update is offered only for a package with an install record; otherwise nothing is
        // fetched either.
        if(appInstallManager.getAppInstallByPackage(packageName) == null) {
            return;
        }

        // 获取更新应用列表
        String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
        // An entry stored under any other key misses here and leads to the online fetch below.
        AppUpdateInfo updateInfo = appManager.getUpdateInfo(key);

        if (updateInfo != null) {
            // A blocked entry ends the push with no fetch, unlike a missing one.
            if(!updateInfo.isBlocked()) {
                currentApp = updateInfo;
                showUpdateNotification();
            }
        } else {
            // 本地没有更新应用数据, 需要从线上获取
            currentApp = null;
            // The notification now waits for onSuccess; if the fetch fails, onFailed only logs and
            // nothing is shown.
            fetchUpdateList();
        }
    }

    @Override
    public void onFailed(int taskId, int statusCode) {
        Logger.log("AppUpdateProcessor", "UpdateService onFailed " + taskId);
    }

    @Override
    public void onSuccess(int taskId) {
        Log.d("AppUpdateProcessor", "UpdateService onSuccess " + taskId + " apps size: " + appList.size());
        // A callback for a replaced task is ignored entirely, including the AppManager refresh.
        if (taskId == this.taskId) {
            // 更新应用管理
            appManager.updateAppList(appList);

            // The checks of process are repeated, so a package uninstalled during the fetch is
            // still dropped.
            if(pushMessage == null || TextUtils.isEmpty(pushMessage.packageName)) {
                return;
            }

            final String packageName = pushMessage.packageName;
            final int versionCode = pushMessage.versionCode;

            if(appInstallManager.getAppInstallByPackage(packageName) == null) {
                return;
            }

            String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
            AppUpdateInfo updateInfo = appManager.getUpdateInfo(key);

            // Unlike process, a missing entry after the fetch ends the push instead of fetching
            // again, so one push starts at most one fetch.
            if(updateInfo != null && !updateInfo.isBlocked()) {
                currentApp = updateInfo;
                showUpdateNotification();
            }
        }
    }
}
