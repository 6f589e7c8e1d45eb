package com.baidu.androidstore.ads.fb.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows an ad offer as a notification (NotificationHelper.showAdsNotification). Run on a thread
 * of its own: it loads the offer's icon and cover image first. The type ("push" or "alarm") tells
 * AdsReceiver which offer a tap on the notification clicks.
 */
public class NotificationImageTask implements Runnable {
    private final Context context;
    private final Offer offer;
    private final String type;

    public NotificationImageTask(Context context, Offer offer, String type) {
        this.context = context;
        this.offer = offer;
        this.type = type;
    }

    private static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        com.nostra13.universalimageloader.view.RecyclingBitmapDrawable image =
                com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(ImageLoader.getInstance().loadImageSync(url));
        return image != null ? image.getBitmap() : null;
    }

    @Override
    public void run() {
        Bitmap icon = loadBitmap(offer.getIconUrl());
        Bitmap cover = loadBitmap(offer.getCoverImageUrl());
        String title = TextUtils.isEmpty(offer.getTitle()) ? offer.getBody() : offer.getTitle();
        NotificationHelper.showAdsNotification(context, title, offer.getBody(), icon, cover, type);
    }
}
