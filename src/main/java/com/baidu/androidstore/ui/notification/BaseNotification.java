package com.baidu.androidstore.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.androidstore.R;

import java.lang.reflect.Method;

/**
 * Base class of the store's notifications.
 */
abstract public class BaseNotification {

    protected Context context;

    /**
     * Keeps the application context so a notification object never holds on to the Activity or
     * Service that created it.
     */
    public BaseNotification(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Collapses the status bar through the hidden "statusbar" service by reflection. Any failure,
     * such as a missing method or a denied permission, is printed and swallowed, so this never
     * throws.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object object = context.getSystemService("statusbar");
            Method method = null;
            // The method was named collapse up to API 16 and collapsePanels from API 17 on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = object.getClass().getMethod("collapse");
            } else {
                method = object.getClass().getMethod("collapsePanels");
            }
            method.invoke(object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales to a square of notification_appicon_size pixels with filtering on, so a non-square
     * icon is stretched.
     */
    protected Bitmap scaleIcon(Bitmap icon) {
        int size = context.getResources().getDimensionPixelSize(
                R.dimen.notification_appicon_size);
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }

    /**
     * The title of style notification. Mandatory.
     */
    public abstract CharSequence getTitle();

    /**
     * The content text of normal notification. In addition, if the big picture
     * is not null, this is also used in the big picture style notification when
     * no big content text is given. Mandatory.
     */
    public abstract CharSequence getContent();

    /**
     * The large icon of the notification; the default large icon is used when
     * this is null. Optional.
     */
    public Bitmap getLargeIcon() {
        return null;
    }

    /**
     * The big picture of the expanded notification. Optional.
     */
    public Bitmap getBigPicture() {
        return null;
    }

    /**
     * The notification id used to show and cancel notification. Mandatory.
     */
    public abstract int getNotificationId();

    /**
     * The pending intent of this notification's click. Mandatory.
     */
    public abstract PendingIntent getContentIntent();

    /**
     * The pending intent when the notification is destroyed. Mandatory.
     */
    public abstract PendingIntent getDeleteIntent();

    /**
     * The big text shown in the big text style when no big picture is set. Optional.
     */
    public CharSequence getBigText() {
        return null;
    }

    /**
     * The big title displayed in expand stage. The default is the same as normal title.
     */
    public CharSequence getBigTitle() {
        return null;
    }

    /**
     * The big picture's content text displayed in expand stage. The default is the same as normal content.
     */
    public CharSequence getBigContentText() {
        return null;
    }

    /**
     * The big picture's icon displayed in expand stage. The default is the default large icon.
     */
    public Bitmap getBigIcon() {
        return null;
    }

    /**
     * The actions added with the big text style. Optional.
     */
    public NotificationAction[] getActions() {
        return null;
    }

    public void onNotified() {

    }

    /**
     * Show this notification
     *
     * @return true if success.
     */
    public boolean show() {
        // All subclass getters run before the try block, so an exception thrown by one reaches the
        // caller instead of the fallback path.
        boolean result = false;
        int notificationId = getNotificationId();
        CharSequence title = getTitle();
        CharSequence content = getContent();
        PendingIntent contentPendingIntent = getContentIntent();
        PendingIntent deletePendingIntent = getDeleteIntent();
        Bitmap largeIcon = getLargeIcon();
        Bitmap bigPicture = getBigPicture();
        CharSequence bigText = getBigText();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            NotificationBuilder builder = new NotificationBuilder(context);
            // Decoded even when a large icon is given, because the big picture style also falls
            // back to it for its big icon.
            Bitmap defaultLargeIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.notification_large_icon);
            if (largeIcon != null) {
                builder.setLargeIcon(scaleIcon(largeIcon));
            } else {
                builder.setLargeIcon(defaultLargeIcon);
            }
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setAutoCancel(true);
            // Title must not be null. A NullPointerException here is caught below and leads to the
            // plain fallback notification.
            builder.setTicker(title.toString());
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(contentPendingIntent);
            builder.setDeleteIntent(deletePendingIntent);
            builder.setPriority(Integer.MAX_VALUE);
            // A big picture wins over big text. Actions are added only in the big text branch, so
            // they are dropped whenever a big picture is set.
            if (bigPicture != null) {
                BigPictureStyle style = new BigPictureStyle();
                CharSequence bigTitle = getBigTitle();
                style.setBigContentTitle(bigTitle == null ? title : bigTitle);
                CharSequence bigContentText = getBigContentText();
                style.setSummaryText(bigContentText == null ? content : bigContentText);
                Bitmap bigIcon = getBigIcon();
                style.setBigLargeIcon(bigIcon != null ? bigIcon : defaultLargeIcon);
                style.setBigPicture(bigPicture);
                builder.setStyle(style);
            } else if (!TextUtils.isEmpty(bigText)) {
                BigTextStyle style = new BigTextStyle();
                CharSequence bigTitle = getBigTitle();
                style.setBigContentTitle(bigTitle == null ? title : bigTitle);
                style.setBigText(bigText);
                builder.setStyle(style);

                NotificationAction[] actions = getActions();
                // A null action array is allowed, but each entry must be non-null.
                if (actions != null) {
                    for (NotificationAction action :actions) {
                        builder.addAction(action.icon, action.title, action.actionIntent);
                    }
                }
            }
            notificationManager.notify(notificationId, builder.build());
            // Runs only after notify has returned, so it fires at most once per show() call, on
            // either path.
            onNotified();
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();

            Notification notification = new Notification(
                    R.drawable.notification_large_icon, title,
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.deleteIntent = deletePendingIntent;
            notification.setLatestEventInfo(context, title, content,
                    contentPendingIntent);
            try {
                notificationManager.notify(notificationId, notification);
                onNotified();
                result = true;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // False only when both the styled and the legacy attempts failed.
        return result;
    }

    /**
     * getNotificationId() must return the same value it gave in show(), or the wrong notification
     * (or none) is cancelled.
     */
    public void cancel() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(getNotificationId());
    }

}
