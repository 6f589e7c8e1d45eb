package com.baidu.androidstore.ui.notification;

import android.support.v4.app.NotificationCompat;

/**
 * Expanded notification with a long text; setTitle sets the expanded title.
 */
public class BigTextStyle extends NotificationCompat.BigTextStyle {

    public BigTextStyle setTitle(CharSequence title) {
        setBigContentTitle(title);
        return this;
    }

    public BigTextStyle setBigText(CharSequence text) {
        bigText(text);
        return this;
    }
}
