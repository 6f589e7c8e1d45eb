/*
 * Turns an activity push into a status-bar notification: show loads the optional icon and big
 * picture, builds a tap intent and a dismiss intent, and posts them through NotificationHelper.
 * buildContentIntent chooses the target page from activityType, and when no branch matches it
 * returns null, which makes show skip the notification. A successful post makes the message cancel
 * its stored notification data.
 */
package com.baidu.androidstore.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.ui.ActTemplateActivity;
import com.baidu.androidstore.ui.SpecialActActivity;
import com.baidu.androidstore.ui.SpecialActActivity2;
import com.baidu.androidstore.ui.notification.NotificationHelper;

/**
 * Push消息通知栏展示处理.
 */
public class ActivityPushNotifier extends PushNotificationBase {

    /**
     * Set once in the constructor; its fields fill every intent extra and the notification text.
     */
    private final ActivityPushMessage pushMessage;

    public ActivityPushNotifier(Context context, ActivityPushMessage message) {
        super(context);

        pushMessage = message;
    }

    public PendingIntent buildContentIntent() {
        PendingIntent result = null;

        Intent intent = null;
        // Type 3 opens the template page without a name extra; types 4 and 6 also pass
        // activityName as into_list_name.
        if (pushMessage.activityType == 3) {
            intent = new Intent(context, ActTemplateActivity.class);
            intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
            intent.putExtra("start_by_who", 1002);
            intent.putExtra("into_list_id", pushMessage.resId);
        } else if (pushMessage.activityType == 4) {
            intent = new Intent(context, SpecialActActivity.class);
            intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
            intent.putExtra("start_by_who", 1002);
            intent.putExtra("into_list_id", pushMessage.resId);
            intent.putExtra("into_list_name", pushMessage.activityName);
        } else if (pushMessage.activityType == 6 && pushMessage.tagType == 0) { // 新模板
            intent = new Intent(context, SpecialActActivity2.class);
            intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
            intent.putExtra("start_by_who", 1002);
            intent.putExtra("into_list_id", pushMessage.resId);
            intent.putExtra("into_list_name", pushMessage.activityName);
        }

        if (intent != null) {
            // The page is launched from a notification, outside any activity of the app, so it is
            // started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each target activity is a different component, so the three types get separate
            // PendingIntents. Each message uses its own request code, so its extras are kept.
            result = PendingIntent.getActivity(context, String.valueOf(pushMessage.msgId).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return result;
    }

    public PendingIntent buildDeleteIntent() {
        Intent intent = new Intent("com.baidu.androidstore.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(),
                StoreReceiver.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        // For msgId 7 the request code is "7".hashCode(), which is 55; the tap intent uses the
        // same code but is an activity PendingIntent, so neither replaces the other.
        PendingIntent result = PendingIntent.getBroadcast(context, String.valueOf(pushMessage.msgId).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    /**
     * Always true here, so the early return in show is never taken for activity pushes.
     */
    public boolean isEnabled() {
        return true;
    }

    public void show() {
        if (!isEnabled()) {
            return;
        }

        Bitmap icon = null;
        Bitmap picture = null;

        // If no drawable comes back the icon stays null and the notification is still built
        // without one; only the icon is rescaled, the big picture keeps its loaded size.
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
        if (!TextUtils.isEmpty(pushMessage.picture)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushMessage.picture));
            if (cachedImage != null) {
                picture = cachedImage.getBitmap();
            }
        }

        PendingIntent contentIntent = buildContentIntent();
        PendingIntent deleteIntent = buildDeleteIntent();

        // Title, content and a tap target are all required; for an unmatched activity type
        // contentIntent is null, nothing is shown and cancelNotification is not called.
        if (!TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && contentIntent != null) {
            if (NotificationHelper.showPushNotification(context, pushMessage.msgId, pushMessage.title,
                    pushMessage.content, icon, picture, contentIntent, deleteIntent)) {
                // 展示成功则删除该通知的数据
                pushMessage.cancelNotification(context);
            }
        }
    }
}
