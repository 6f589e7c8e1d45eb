/*
 * Builds the system notification offering the pending app upgrade, taking texts from the upgrade
 * manager's current record with string-resource fallbacks. A tap, a dismissal and the action
 * button each send an explicit broadcast with its own action to UpgradeAlarmReceiver. show
 * refreshes the record and displays only when notifications are not blocked, isUpgradeNeeded
 * agrees and the record has notification content. onNotified then logs a statistic and stores the
 * notify time.
 */
package com.baidu.androidstore.upgrade;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.notification.BaseNotification;
import com.baidu.androidstore.ui.notification.NotificationAction;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

public class UpgradeNotification extends BaseNotification {

    public PendingIntent pendingIntent;

    /**
     * Field initializers run after super(context) returns, so context is already set when these
     * fields are built.
     */
    public UpgradeManager upgradeManager = UpgradeManager.getInstance(context);

    /**
     * Snapshot taken at construction; show replaces it with the manager's latest record before
     * displaying.
     */
    public UpgradeFileInfo upgradeInfo = upgradeManager.getCurrentInfo();
    
    public UpgradeNotification(Context context) {
        super(context);
    }

    @Override
    public CharSequence getTitle() {
        CharSequence text = upgradeInfo.getNotificationTitle(context);
        if (TextUtils.isEmpty(text)) {
            String version = upgradeInfo.version;
            // The fallback title drops the last version component when there are three or more:
            // "2.3.1" becomes "V2.3", while "2.3" stays "V2.3".
            String[] verArray = version.split("\\.");
            if (verArray != null && verArray.length >= 3) {
                version = version.substring(0, version.lastIndexOf("."));
            }
            text = UiUtils2.formatColoredText(context, R.string.notif_app_upgrade_title, R.color.color_green_num, "V" + version);
        }

        return text;
    }

    @Override
    public CharSequence getContent() {
        CharSequence text = upgradeInfo.getNotificationContent(context);
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.notif_app_upgrade_text);
        }

        return text;
    }

    @Override
    public int getNotificationId() {
        return 845415;
    }

    @Override
    public PendingIntent getContentIntent() {
        // Built on first use and reused for the life of this notification object.
        if (pendingIntent == null) {
            Intent button = new Intent("com.baidu.androidstore.UPGRADE_INSTALL");
            button.setClassName(context.getPackageName(), UpgradeAlarmReceiver.class.getName());
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, button, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    @Override
    public PendingIntent getDeleteIntent() {
        // Dismissing the notification lets the receiver react through this explicit broadcast.
        Intent requestIntent = new Intent("com.baidu.androidstore.UPGRADE_NOTIFICATION_DELETE");
        requestIntent.setClassName(context.getPackageName(), UpgradeAlarmReceiver.class.getName());

        return PendingIntent.getBroadcast(context, 0, requestIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public CharSequence getBigText() {
        CharSequence text = upgradeInfo.getNotificationBigContent(context);
        if (TextUtils.isEmpty(text)) {
            String text1 = context.getString(R.string.notif_app_upgrade_text);
            String whatsNew = context.getString(R.string.notif_app_upgrade_whats_new);
            // Without a features list the fallback is skipped and the record's own empty big text
            // is returned.
            List<? extends CharSequence> features = upgradeInfo.getFeatures(context);
            if (features != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(text1).append("\n");
                ssb.append(whatsNew);
                for (CharSequence feature : features) {
                    // The builder already holds the heading, so this is always true and each
                    // feature lands on its own line.
                    if (ssb.length() > 0) {
                        ssb.append("\n");
                    }
                    ssb.append(feature);
                }
                text = ssb;
            }
        }

        return text;
    }

    @Override
    public NotificationAction[] getActions() {
        CharSequence title = context.getString(R.string.notif_app_update_now);

        Intent button = new Intent("com.baidu.androidstore.UPGRADE_INSTALL_FNA");
        button.setClassName(context.getPackageName(), UpgradeAlarmReceiver.class.getName());

        // Request code 0 is shared with the content and delete intents, but the different actions
        // keep the three PendingIntents distinct.
        PendingIntent pending = PendingIntent.getBroadcast(context,
                0, button, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationAction[] actions = new NotificationAction[] {
                new NotificationAction(R.drawable.icon_notification_update,
                        title, pending)
        };

        return actions;
    }

    @Override
    public void onNotified() {
        // Records a statistics event, then stores the current time as the last upgrade
        // notification time.
        ActionDataManager.putInt(context, 82331170);

        // Last notify time
        AppConfig.getInstance(context).setLastNotifiUpgradeTime(
                System.currentTimeMillis());
    }

    @Override
    public boolean show() {
        boolean shown = false;
        if (!DeviceUtils.isNotificationBlocked(context)) {
            // Refresh first, since the record may have been replaced by updateUpgradeInfo after
            // this object was built.
            upgradeInfo = upgradeManager.getCurrentInfo();
            if (upgradeManager.isUpgradeNeeded() && (upgradeInfo != null) && upgradeInfo.hasNotification(context)) {
                shown = super.show();
            }
        }

        return shown;
    }
}
