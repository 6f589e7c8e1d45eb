package com.baidu.androidstore.ui.notification;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

/**
 * A notification button: icon, title and the intent it fires.
 */
public class NotificationAction extends NotificationCompat.Action {

    public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        super(icon, title, actionIntent);
    }
}
