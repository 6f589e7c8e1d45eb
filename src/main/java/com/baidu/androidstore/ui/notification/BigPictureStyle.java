package com.baidu.androidstore.ui.notification;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Expanded notification with a large picture; setTitle and setSummary set the expanded title and
 * the line under the picture, setBigPicture and setBigLargeIcon the picture and the icon shown
 * when expanded.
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

    public BigPictureStyle setBigPicture(Bitmap picture) {
        bigPicture(picture);
        return this;
    }

    public BigPictureStyle setBigLargeIcon(Bitmap icon) {
        bigLargeIcon(icon);
        return this;
    }
}
