package com.baidu.androidstore.ui.notification;

import android.support.v4.app.NotificationCompat;

/**
 * Expanded notification with a large picture; setTitle and setSummary set the expanded title and
 * the line under the picture.
 */
public class BigPictureStyle extends NotificationCompat.BigPictureStyle {

    public BigPictureStyle setTitle(CharSequence title) {
        setBigContentTitle(title);
        return this;
    }

    public BigPictureStyle setSummary(CharSequence summary) {
        setSummaryText(summary);
        return this;
    }
}
