/*
 * Shows an upgrade notification for a version push, with UpgradeManager deciding whether it
 * applies. show returns early when no upgrade is needed or the push names a version other than the
 * current upgrade info. The push's title, content, icon and picture override UpgradeNotification's
 * defaults through an anonymous subclass, and a successful show cancels the push's stored data.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.upgrade.UpgradeNotification;

/**
 * 获取push版本信息, 展示升级通知
 */
public class UpgradePushNotifier extends PushNotificationBase {

    final PushVersionInfo pushData;

    public UpgradePushNotifier(Context context, PushVersionInfo pushData) {
        super(context);

        this.pushData = pushData;
    }

    public void show() {
        final UpgradeManager upgradeManager = UpgradeManager.getInstance(context);

        if (!upgradeManager.isUpgradeNeeded()) {
            return;
        }

        String currentVersion = upgradeManager.getCurrentInfoVersion();

        // An empty push version matches any current version; for example a push for "2.1" while
        // the current info is "2.0" returns here.
        if (!TextUtils.isEmpty(pushData.version) && !TextUtils.equals(pushData.version, currentVersion)) {
            return;
        }

        // icon and bigPicture are final locals so the anonymous subclass can capture them; a
        // failed load leaves them null.
        final Bitmap icon;
        if (!TextUtils.isEmpty(pushData.icon)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushData.icon));
            Bitmap rawIcon;
            if (cachedImage != null) {
                rawIcon = cachedImage.getBitmap();
            } else {
                rawIcon = null;
            }
            icon = rawIcon != null ? scaleAppIcon(rawIcon) : rawIcon;
        } else {
            icon = null;
        }
        Bitmap picture = null;
        if (!TextUtils.isEmpty(pushData.picture)) {
            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage =
                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(imageLoader.loadImageSync(pushData.picture));
            if (cachedImage != null) {
                picture = cachedImage.getBitmap();
            }
        }
        final Bitmap bigPicture = picture;
        UpgradeNotification notification = new UpgradeNotification(context) {

            @Override
            public CharSequence getTitle() {
                // An empty push title or content falls back to the superclass text rather than
                // showing blank.
                return TextUtils.isEmpty(pushData.title) ? super.getTitle()
                        : pushData.title;
            }

            @Override
            public CharSequence getContent() {
                return TextUtils.isEmpty(pushData.content) ? super.getContent()
                        : pushData.content;
            }

            @Override
            public Bitmap getLargeIcon() {
                return icon;
            }

            @Override
            public Bitmap getBigPicture() {
                return bigPicture;
            }
        };

        // 展示通知成功则删除该通知的数据
        if (notification.show()) {
            pushData.cancelNotification(context);
        }
    }
}
