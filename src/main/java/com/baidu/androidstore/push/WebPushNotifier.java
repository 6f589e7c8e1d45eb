/*
 * Shows a web push as a notification whose tap opens webUrl. buildContentIntent returns a
 * PendingIntent only when DeviceUtils.isHttpUrl accepts the URL, and then either broadcasts to
 * StoreReceiver to open an outside browser or starts one of two web pages chosen by msgType; show
 * posts nothing when it gets null. A successful post cancels the message's stored notification
 * data.
 */
package com.baidu.androidstore.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.webview.WebViewActivity;
import com.baidu.androidstore.ui.notification.NotificationHelper;

/**
 * Push消息通知栏展示处理.
 */
public class WebPushNotifier extends PushNotificationBase {

    private final WebPushMessage pushMessage;

    public WebPushNotifier(Context context, WebPushMessage message) {
        super(context);

        pushMessage = message;
    }

    public PendingIntent buildContentIntent() {
        PendingIntent result = null;

        // A URL the check rejects leaves result null, which suppresses the whole notification.
        if (DeviceUtils.isHttpUrl(pushMessage.webUrl)) {
            Intent intent;
            // The browser path ignores msgType, so any message type with openInOtherBrowser set
            // gets a tap target.
            if(pushMessage.openInOtherBrowser) {
                // This broadcast and the dismiss broadcast both go to StoreReceiver with one
                // request code, but their actions differ, so they remain two PendingIntents.
                intent = new Intent("com.baidu.androidstore.ACTION_OPEN_URL_BY_BROWSER");
                intent.setClass(context, StoreReceiver.class);
                intent.putExtra("start_by_who", 1002);
                intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
                intent.putExtra("web_url", pushMessage.webUrl);
                intent.putExtra("title", pushMessage.webTitle);
                // The request code is derived from the message id, so each message keeps its own
                // PendingIntent and extras.
                result = PendingIntent.getBroadcast(context,
                        String.valueOf(pushMessage.msgId).hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Type 6 opens ScoreWebViewActivity and type 3 WebViewActivity; any other type
                // returns null here and no notification is shown.
                if(pushMessage.msgType == 6){ //积分墙
                    intent = new Intent();
                    intent.setClassName(context.getPackageName(),
                            ScoreWebViewActivity.class.getName());
                }else if(pushMessage.msgType == 3){  //webview
                    intent = new Intent();
                    intent.setClassName(context.getPackageName(),
                            WebViewActivity.class.getName());
                }else{
                    return result;
                }

                intent.putExtra("start_by_who", 1002);
                intent.putExtra("start_by_res_id", String.valueOf(pushMessage.msgId));
                intent.putExtra("web_url", pushMessage.webUrl);
                intent.putExtra("title", pushMessage.webTitle);

                // The page is started from a notification rather than an activity of the app, so
                // it needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result = PendingIntent.getActivity(context,
                        String.valueOf(pushMessage.msgId).hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        return result;
    }

    public PendingIntent buildDeleteIntent() {
        Intent intent = new Intent("com.baidu.androidstore.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(),
                StoreReceiver.class.getName());
        intent.putExtra("push_msg_id", pushMessage.msgId);
        // For msgId 12 the request code is "12".hashCode() = 1569; the tap PendingIntent reuses
        // it.
        PendingIntent result = PendingIntent.getBroadcast(context,
                String.valueOf(pushMessage.msgId).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    /**
     * No isEnabled gate here; the push is skipped only for a null tap intent or an empty title or
     * content.
     */
    public void show() {

        Bitmap icon = null;
        Bitmap picture = null;

        // Images load on the calling thread before the intents are built; a missing image just
        // leaves its slot null.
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

        if (!TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && contentIntent != null) {
            if (NotificationHelper.showPushNotification(context, pushMessage.msgId, pushMessage.title,
                    pushMessage.content, icon, picture, contentIntent, deleteIntent)) {
                // 展示成功则删除该通知的数据
                pushMessage.cancelNotification(context);
            }
        }
    }
}
