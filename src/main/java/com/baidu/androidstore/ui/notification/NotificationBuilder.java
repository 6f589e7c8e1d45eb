package com.baidu.androidstore.ui.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * The store's notification builder: the support library's NotificationCompat.Builder, optionally
 * started from a custom content view.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public NotificationBuilder(Context context) {
        super(context);
    }

    public NotificationBuilder(Context context, RemoteViews contentView) {
        super(context);
        setContent(contentView);
    }

    public Notification buildNotification() {
        return build();
    }
}
