/*
 * Turns an ActionPushMessage into a notification. show loads the icon and picture synchronously,
 * builds the tap intent from the action and the delete intent, and posts only when title, content
 * and a numeric action are all present. Both intents carry the message id and use its string hash
 * as the request code, so a later push with the same id replaces the earlier intents.
 */
package com.baidu.androidstore.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.ui.notification.NotificationHelper;

/**
 * Push type 7 (ActionPushMessage): a notification whose tap opens a page of the store. The
 * message's action is the page (PageJumper's page numbers) and params its argument; the tap goes
 * through PushHandlerService, which opens the page.
 */
public class PagePushProcessor extends PushNotificationBase {

    private final ActionPushMessage pushMessage;

    public PagePushProcessor(Context context, ActionPushMessage message) {
        super(context);
        pushMessage = message;
    }

    /**
     * Null when the action is not a page number, so that nothing is shown.
     */
    public PendingIntent buildContentIntent() {
        int page;
        try {
            // Trimmed first, so " 3 " gives page 3. A null or non-numeric action throws, and the
            // catch below handles it.
            page = Integer.parseInt(pushMessage.action.trim());
        } catch (RuntimeException e) {
            return null;
        }
        Intent intent = new Intent("com.baidu.androidstore.push.action.OPEN_PAGE");
        // The explicit class name keeps the intent inside this app's package.
        intent.setClassName(context.getPackageName(), PushHandlerService.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        intent.putExtra("page", page);
        intent.putExtra("params", pushMessage.params);
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held for the same
        // request code.
        return PendingIntent.getService(context, String.valueOf(pushMessage.msgId).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent buildDeleteIntent() {
        Intent intent = new Intent("com.baidu.androidstore.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(), StoreReceiver.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        return PendingIntent.getBroadcast(context, String.valueOf(pushMessage.msgId).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void show() {
        Bitmap icon = null;
        Bitmap picture = null;
        if (!TextUtils.isEmpty(pushMessage.icon)) {
            icon = imageLoader.loadImageSync(pushMessage.icon);
            // A null result is passed on unscaled.
            if (icon != null) {
                icon = scaleAppIcon(icon);
            }
        }
        if (!TextUtils.isEmpty(pushMessage.picture)) {
            picture = imageLoader.loadImageSync(pushMessage.picture);
        }
        PendingIntent contentIntent = buildContentIntent();
        // The content intent is built before this check, so a non-numeric action suppresses the
        // notification even when title and content are set.
        if (!TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && contentIntent != null) {
            if (NotificationHelper.showPushNotification(context, pushMessage.msgId, pushMessage.title,
                    pushMessage.content, icon, picture, contentIntent, buildDeleteIntent())) {
                pushMessage.cancelNotification(context);
            }
        }
    }
}
