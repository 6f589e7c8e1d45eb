/*
 * Shows a push that points at one app. show first asks isAppInstalled whether to suppress the
 * push, then loads images, builds a tap intent to the app detail page and a dismiss broadcast, and
 * posts through NotificationHelper. With downloadNow set the remote-style notification is used and
 * also gets downloadNowContent. A successful post cancels the message's stored notification data.
 */
package com.baidu.androidstore.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.notification.NotificationHelper;

import java.util.Map;

/**
 * Push消息通知栏展示处理.
 */
public class DownloadPushNotifier extends PushNotificationBase {

    private final DownloadPushMessage pushMessage;

    public DownloadPushNotifier(Context context, DownloadPushMessage message) {
        super(context);

        pushMessage = message;
    }

    /**
     * 根据该应用的下载/安装状态判断是否跳过通知
     *
     * @return true 不显示通知，false 显示
     */
    private boolean isAppInstalled() {
        boolean result;

        // With downloadedShow false the push is never suppressed. Otherwise suppression is the
        // default: an empty finished-task map, or no task whose app id equals resId, returns true,
        // and only a matching task that is not INSTALLED, not an upgrade and still has its saved
        // file returns false. Example: resId "42" matching a finished task in state INSTALLED
        // returns true and the push is dropped.
        if (!pushMessage.downloadedShow) {
            result = false;
        } else {
            AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
            Map<String, AppDownloadTask> finishedAppMap = downloadManager.getFinishedTasks();
            if (finishedAppMap.size() != 0) {
                result = true;
                for (AppDownloadTask appInfo : finishedAppMap.values()) {
                    if (TextUtils.equals(pushMessage.resId, appInfo.getAppId())) {
                        if(appInfo.getState() == AppState.INSTALLED){ // 已经安装
                            result = true;
                        } else if(appInfo.isUpgrade() || !appInfo.isSaveFileExists()){
                            result = true;
                        } else {
                            result = false;
                        }
                        // Only the first task with a matching id decides the result.
                        break;
                    }
                }

            } else {
                result = true;
            }
        }

        return result;
    }

    public PendingIntent buildContentIntent() {
        PendingIntent result;

        // This builder always returns a PendingIntent, so show only depends on title and content
        // being present.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
        intent.putExtra("start_by_who", 1002);
        intent.putExtra("app_id", pushMessage.resId);
        // The detail page gets the push's downloadNow flag, while install_open_now is true for
        // every download push.
        intent.putExtra("download_now", pushMessage.downloadNow);
        intent.putExtra("install_open_now", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is derived from the message id, so each download push keeps its own
        // PendingIntent and extras.
        result = PendingIntent.getActivity(context, String.valueOf(pushMessage.msgId).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    public PendingIntent buildDeleteIntent() {
        Intent intent = new Intent("com.baidu.androidstore.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(),
                StoreReceiver.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        // For msgId 12 the request code is "12".hashCode() = 1569, shared with the tap intent; one
        // is a broadcast and the other an activity PendingIntent, so they stay apart.
        PendingIntent result = PendingIntent.getBroadcast(context, String.valueOf(pushMessage.msgId).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    public void show() {
        // Suppression is decided before any image is loaded, so a dropped push loads nothing.
        if (isAppInstalled()) {
            return;
        }

        Bitmap icon = null;
        Bitmap picture = null;

        if (!TextUtils.isEmpty(pushMessage.icon)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushMessage.icon));
            if (cachedImage != null) {
                icon = cachedImage.getBitmap();
            }
            if (icon != null) {
                icon = scaleAppIcon(icon);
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
            boolean success;
            // Both calls get the same intents and images; only the remote variant receives
            // downloadNowContent.
            if (pushMessage.downloadNow) {
                success = NotificationHelper.showPushRemoteNotification(context, pushMessage.msgId, pushMessage.title,
                        pushMessage.content, pushMessage.downloadNowContent, icon, picture, contentIntent, deleteIntent);
            } else {
                success = NotificationHelper.showPushNotification(context, pushMessage.msgId, pushMessage.title,
                        pushMessage.content, icon, picture, contentIntent, deleteIntent);
            }

            if (success) {
                // 展示成功则删除该通知的数据
                pushMessage.cancelNotification(context);
            }
        }
    }
}
