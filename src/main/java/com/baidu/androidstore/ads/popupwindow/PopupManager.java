/*
 * Decides when to show popup ads of each PopupType and builds them. loadOffers shuffles the given
 * offers into one AdsCache per type, leaving out installed packages, and getCache falls back to
 * the COMMON cache when a type's cache is empty. Policies arrive through loadPolicies or
 * applyPolicy, and applyPolicy schedules repeating alarms addressed to PopupWindowReceiver. Those
 * alarms, plus the screen and network callbacks, call showLightupScreen, showNotificationAd or the
 * floating popup. Every show path passes the same gates: policy status 1, no cooldown, a popup
 * count below the PopupConfig limit, and the type's interval since its last show.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;
import com.baidu.androidstore.ads.popupwindow.ov.PolicyOv;
import com.baidu.androidstore.ads.popupwindow.popup.FloatingPopupManager;
import com.baidu.androidstore.ads.popupwindow.popup.LightupScreenActivity;
import com.baidu.androidstore.ads.popupwindow.popup.PopupViewManager;
import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.ads.popupwindow.store.PolicyStore;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.notification.BigPictureIconStyle;
import com.baidu.androidstore.ui.notification.NotificationBuilder;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class PopupManager implements Releasable, NetworkListener, ScreenStateListener {
    /**
     * True from onScreenOff until onScreenOn; showLightupScreen returns early unless it is true,
     * so the lightup activity only starts while the screen is off.
     */
    private boolean visible;

    /**
     * Keyed by PopupType.value. loadOffers replaces the whole array, and both it and getCache are
     * synchronized on this manager.
     */
    private SparseArray<AdsCache> cacheByType;
    /**
     * Keyed by PopupType.value. getPolicy inserts a default PolicyOv for any non-null type not yet
     * present, so lookups through it never return null.
     */
    private SparseArray<PolicyOv> policiesByType;
    private boolean listLoaded;
    private PolicyStore policyStore;
    private final Handler mainHandler;
    Context context;
    private PopupConfig popupPrefs;
    private PopupViewManager lightupPopup;
    private FloatingPopupManager notificationPopup;

    public PopupManager(Context c) {
        this.visible = false;
        this.context = c;
        cacheByType = new SparseArray<AdsCache>();
        policiesByType = new SparseArray<PolicyOv>();
        policyStore = new PolicyStore(c);
        mainHandler = new Handler(Looper.getMainLooper());
        popupPrefs = PopupConfig.getInstance(c);
        lightupPopup = new PopupViewManager(c, this);
        notificationPopup = new FloatingPopupManager(c, this, lightupPopup);
    }

    /**
     * 创建intent 点击接受
     * @param ov
     * @return
     */
    private PendingIntent createDetailIntent(OfferOv ov) {
        // Opens the detail screen for the offer's package id. FLAG_ACTIVITY_NEW_TASK is needed
        // because the intent is launched from a notification rather than from an activity.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("app_id", ov.getPackageId());
        intent.putExtra("start_by_who", 0);
        intent.putExtra("install_open_now", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later ad's intent replace this one's
        // extras instead of creating a second PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Bitmap scaleIcon(Bitmap icon) {
        // Scales to a square whose side is the notification app-icon dimension, with filtering on.
        int size = context.getResources().getDimensionPixelSize(R.dimen.notification_appicon_size);
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }

    /**
     * Returns true only when one of the two notify calls succeeds. The context parameter hides the
     * field of the same name.
     */
    final boolean showNotification(Context context, CharSequence title, CharSequence text, CharSequence content,
            Bitmap logoBitmap, Bitmap bigPicture, PendingIntent contentIntent, PendingIntent installIntent,
            PendingIntent deleteIntent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        boolean result = false;
        try {

            // The custom layout shows the icon and the content text, and carries the install
            // button, whose click fires installIntent rather than contentIntent.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_now_style_view);
            if (logoBitmap != null) {
                contentView.setImageViewBitmap(R.id.icon, logoBitmap);
            } else {
                // Without a loaded logo, the view falls back to the bundled large icon.
                contentView.setImageViewResource(R.id.icon, R.drawable.notification_large_icon);
            }
            contentView.setTextViewText(R.id.text, content);
            contentView.setOnClickPendingIntent(R.id.btn_app_install, installIntent);

            NotificationBuilder builder = new NotificationBuilder(context, contentView);

            builder.setContent(contentView);
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setTicker(title.toString());
            builder.setAutoCancel(true);

            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(deleteIntent);
            builder.setPriority(Integer.MAX_VALUE);

            // The expanded big-picture style is added only when a banner image was loaded;
            // otherwise only the collapsed custom view is shown.
            if (bigPicture != null) {
                BigPictureIconStyle style = new BigPictureIconStyle();
                style.setBigContentTitle(title);
                style.setSummaryText(text);

                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon);
                style.setBigLargeIcon(largeIcon);
                style.setBigPicture(bigPicture);

                builder.setStyle(style);
            }

            // The fixed id 619991 makes each new ad replace the previous one, and
            // PopupWindowReceiver cancels this same id when the install button is pressed.
            notificationManager.notify(619991, builder.build());
            Logger.debug("Notification", "showPushMessageNotification title=" + title);
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
            Notification notification = new Notification(R.drawable.notification_large_icon, title, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.deleteIntent = deleteIntent;
            notification.setLatestEventInfo(context, title, text, contentIntent);
            try {
                notificationManager.notify(619991, notification);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private PendingIntent createInstallIntent(OfferOv ov) {
        Intent intent = new Intent("com.baidu.androidstore.ACTION_NOTIF_PUSH_INSTALL");
        Bundle data = new Bundle();
        // The offer travels as a Parcelable under key_offerov, and PopupWindowReceiver reads it
        // back cast to AppInfoOv.
        data.putParcelable("key_offerov", ov);
        intent.putExtras(data);
        intent.setClassName(context.getPackageName(), PopupWindowReceiver.class.getName());
        // The install and delete intents share request code 0 but differ in action, so they remain
        // separate PendingIntents.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDeleteIntent(OfferOv ov) {
        Intent intent = new Intent("com.baidu.androidstore.ACTION_NOTIF_PUSH_DELETE");
        Bundle data = new Bundle();
        data.putParcelable("key_offerov", ov);
        intent.putExtras(data);
        intent.setClassName(context.getPackageName(), PopupWindowReceiver.class.getName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void handleFloatingPolicy(final PolicyOv ov) {
        // Status 1 turns floating checks on; any other status stops the floating popup.
        if (ov.getStatus() == 1) {
            notificationPopup.updateChecking();
        } else {
            notificationPopup.stop();
        }
    }

    private void scheduleLightupPolicy(final PolicyOv ov) {
        if (ov.getStatus() == 1) {

            // The first alarm fires one interval after the last recorded lightup show, then
            // repeats each interval. For example, a last show at 10:00 with a one-hour interval
            // gives alarms at 11:00, 12:00 and so on. Any status other than 1 cancels the alarm.
            long interval = ov.getInterval();
            scheduleAlarm(popupPrefs.getLastAdLightupScreenTime() + interval, interval,
                    "com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN", null);
        } else {
            cancelAlarm("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        }
    }

    private void scheduleNotificationPolicy(final PolicyOv ov) {
        if (ov.getStatus() == 1) {
            long interval = ov.getInterval();
            // Same scheme as the lightup alarm, but measured from the last notification ad time.
            scheduleAlarm(popupPrefs.getLastAdNotificationTime() + interval, interval,
                    "com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION", null);
        } else {
            cancelAlarm("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        }
    }

    public OfferOv getOffer(PopupType popupType) {
        // Uses the COMMON cache when this type's cache is empty, so the result may come from
        // COMMON or may be null.
        AdsCache cache = getCache(popupType, true);
        return cache.peekFirstOffer();
    }

    public void loadPolicies() {

        // Only fills the in-memory map and schedules no alarm, unlike applyPolicy. A later policy
        // of the same type overwrites an earlier one.
        List<PolicyOv> policies = policyStore.loadPolicies();
        for (PolicyOv ov : policies) {
            policiesByType.put(ov.getType().value, ov);
        }
    }

    @Override
    public void onNetworkChanged(int oldNetworkType, int newNetworkType) {
        // Network changes and new connections retry the notification ad; its own gates decide
        // whether anything shows.
        showNotificationAd();
    }

    public void scheduleAlarm(long time, long interval, String action, Bundle data) {
        AlarmHelper helper = AlarmHelper.create(context);
        Intent intent = new Intent(action);
        // The action, the explicit component and request code 0 must match those in cancelAlarm.
        // Extras take no part in PendingIntent matching, so cancelAlarm can build the intent
        // without them.
        intent.setClassName(context.getPackageName(), PopupWindowReceiver.class.getName());
        if (data != null) {
            intent.putExtras(data);
        }
        helper.scheduleRepeating(AlarmManager.RTC_WAKEUP, time, interval,
                AlarmIntents.getBroadcastIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void applyPolicy(PolicyOv ov) {

        if (ov == null || ov.getType() == null) {
            return;
        }

        final PopupType type = ov.getType();
        if (type == null) {
            return;
        }

        // The policy is stored in memory before acting on it and saved afterwards, so getPolicy
        // sees it at once and loadPolicies can restore it later. COMMON, UNLOCK_SCREEN and LURK
        // fall to the default branch: they are stored and saved, but nothing is scheduled.
        policiesByType.put(type.value, ov);

        switch (type) {
        case FLOATING_VIEW:
            handleFloatingPolicy(ov);
            break;
        case LIGHTUP_SCREEN:
            scheduleLightupPolicy(ov);
            break;
        case NOTIFICATION:
            scheduleNotificationPolicy(ov);
            break;
        default:
            break;
        }
        policyStore.savePolicy(ov);
    }

    public void cancelAlarm(String action) {
        AlarmHelper helper = AlarmHelper.create(context);
        Intent intent = new Intent(action);
        intent.setClassName(context.getPackageName(), PopupWindowReceiver.class.getName());
        helper.cancelAlarm(AlarmIntents.getBroadcastIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Synchronized with getCache, so a reader on the notification worker thread waits until every
     * cache is filled.
     */
    public synchronized void loadOffers(List<OfferOv> offers) {
        if (offers == null) {
            return;
        }
        if (!listLoaded) {
            // do nonthing.
        }
        listLoaded = true;
        // A fresh array drops every offer from the previous load.
        cacheByType = new SparseArray<AdsCache>();
        // Shuffles the caller's list in place, so which offer becomes eldest in each cache, and is
        // therefore shown first, changes from load to load.
        Collections.shuffle(offers);

        int size = offers.size();
        for (int i = 0; i < size; i++) {
            OfferOv ov = offers.get(i);

            if (ov == null) {
                continue;
            }

            // refreshState gives the types this offer belongs to, and the offer goes into each of
            // those caches.
            List<PopupType> adTypes = ov.refreshState();

            for (PopupType type : adTypes) {
                String pkgName = ov.getPackageName();
                if (type != null && !TextUtils.isEmpty(pkgName)) {
                    // Offers whose package is already installed are skipped. Within one type, a
                    // repeated package name overwrites the earlier offer under the same key.
                    if (AppManagerUtils.getPackageInfoWithSignatures(context, pkgName) == null) {
                        // useDefault is false so that filling never spills into the COMMON cache.
                        AdsCache cache = getCache(type, false);
                        cache.put(pkgName, ov);
                    }
                }
            }
        }
    }

    public boolean hasOffer(PopupType popupType, OfferOv offerOv) {
        if (offerOv == null) {
            return false;
        }

        // Checks the same cache getOffer would use, including the COMMON fallback.
        AdsCache cache = getCache(popupType, true);
        return cache.containsOffer(offerOv);
    }

    @Override
    public void onNetworkConnected(int type) {
        showNotificationAd();
    }

    @Override
    public void onNetworkDisconnected(int type) {
    }

    public OfferOv getFirstOffer(PopupType popupType) {

        AdsCache cache = getCache(popupType, true);

        // Unlike getOffer, returns the eldest value without a get call on the cache.
        return cache.peekFirstValue();
    }

    @Override
    public void onScreenOff() {
        // The floating popup is stopped while the screen is off.
        visible = true;
        notificationPopup.stop();
    }

    public void tryShowFloating(String pkgName) {
        PolicyOv ov = getPolicy(PopupType.FLOATING_VIEW);

        // Gates in order: enabled status, cooldown, the popup count limit, then the interval since
        // the last floating show. Only an actual show updates the last floating time.
        if (ov == null || ov.getStatus() != 1 || isInCooldown(ov)) {
            return;
        }

        PopupConfig config = PopupConfig.getInstance(context);
        //弹窗次数已达上限
        if (config.getPopupTimes() >= config.getUpperLimit()) {
            return;
        }

        long interval = ov.getInterval();
        long lastTime = config.getLastAdFloatingTime();
        long currentMills = System.currentTimeMillis();
        if (DeviceUtils.isIntervalPassed(lastTime, currentMills, interval)) {
            notificationPopup.showFloatingPopup(pkgName);
            config.setLastAdFloatingTime(currentMills);
        }
    }

    public void applyPolicies(List<PolicyOv> policies) {
        if (policies == null) {
            return;
        }

        int size = policies.size();
        for (int i = 0; i < size; i++) {
            PolicyOv ov = policies.get(i);
            if (ov == null || ov.getType() == null) {
                continue;
            }

            applyPolicy(ov);
        }
    }

    /**
     * Only an enabled policy can be in cooldown. It stays in cooldown while
     * DeviceUtils.isIntervalPassed reports that the policy's lurk span, measured from the first
     * start time in PopupConfig, has not passed.
     */
    public boolean isInCooldown(final PolicyOv ov) {

        if (ov == null) {
            return false;
        }

        if (ov.getStatus() == 1) {
            long cooldown = ov.getLurk();
            if (!DeviceUtils.isIntervalPassed(PopupConfig.getInstance(context).getFirstStartWorkTime(),
                    System.currentTimeMillis(), cooldown)) {
                return true;
            }
        }

        return false;
    }

    public PolicyOv getPolicy(PopupType popupType) {
        // Never returns null. A missing type gets a new PolicyOv that is stored for next time; a
        // null type gets a new one that is not stored.
        PolicyOv ov = null;
        if (popupType != null) {
            ov = policiesByType.get(popupType.value);
        }
        if (ov == null) {
            ov = new PolicyOv();
            if (popupType != null) {
                policiesByType.put(popupType.value, ov);
            }
        }
        return ov;
    }

    @Override
    public void onScreenOn() {
        visible = false;
        // Floating checks resume once the screen is back on.
        notificationPopup.updateChecking();
    }

    public void showLightupScreen() {
        // Proceeds only between onScreenOff and onScreenOn.
        if (!visible) {
            return;
        }

        PolicyOv policy = getPolicy(PopupType.LIGHTUP_SCREEN);
        if (policy == null || policy.getStatus() != 1 || isInCooldown(policy)) {
            return;
        }

        //弹窗次数已达上限
        PopupConfig config = PopupConfig.getInstance(context);
        if (config.getPopupTimes() >= config.getUpperLimit()) {
            return;
        }

        long interval = policy.getInterval();
        long lastTime = config.getLastAdLightupScreenTime();
        long currentMills = System.currentTimeMillis();
        if (DeviceUtils.isIntervalPassed(lastTime, currentMills, interval)) {
            // The last lightup time is written only when an offer was found and the activity was
            // started. An empty cache therefore leaves the interval open for the next alarm.
            OfferOv ov = getOffer(PopupType.LIGHTUP_SCREEN);
            if (ov != null) {
                Intent intent = new Intent(context, LightupScreenActivity.class);
                Bundle data = new Bundle();
                data.putParcelable(LightupScreenActivity.OFFER_EXTRA, ov);
                intent.putExtras(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                config.setLastAdLightupScreenTime(currentMills);
            }
        }
    }

    public void showNotificationAd() {
        // Returns at once when DeviceUtils.isNotificationBlocked reports true, before any policy
        // is read.
        if (DeviceUtils.isNotificationBlocked(context)) {
            return;
        }

        PolicyOv policy = getPolicy(PopupType.NOTIFICATION);

        if (policy == null || policy.getStatus() != 1 || isInCooldown(policy)) {
            return;
        }

        //弹窗次数已达上限
        PopupConfig config = popupPrefs;
        if (config.getPopupTimes() >= config.getUpperLimit()) {
            return;
        }

        long interval = policy.getInterval();
        long lastTime = config.getLastAdNotificationTime();
        long currentMills = System.currentTimeMillis();
        if (DeviceUtils.isIntervalPassed(lastTime, currentMills, interval)) {
            // loadImageSync blocks, so the offer lookup, the image downloads and notify all run on
            // a new thread rather than the caller's.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    OfferOv ov = getOffer(PopupType.NOTIFICATION);
                    if (ov != null) {
                        Bitmap icon = null;
                        if (!TextUtils.isEmpty(ov.getIcon())) {
                            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable image =
                                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(ImageLoader.getInstance().loadImageSync(ov.getIcon()));
                            if (image != null) {
                                Bitmap bitmap = image.getBitmap();
                                if (bitmap != null) {
                                    icon = scaleIcon(bitmap);
                                }
                            } else {
                                // If the icon URL is set but no drawable comes back, no
                                // notification is shown at all. A failed banner image further down
                                // only drops the big picture.
                                return;
                            }
                        }

                        Bitmap img = null;
                        if (!TextUtils.isEmpty(ov.getImg())) {
                            com.nostra13.universalimageloader.view.RecyclingBitmapDrawable image =
                                    com.nostra13.universalimageloader.view.RecyclingBitmapDrawable.of(ImageLoader.getInstance().loadImageSync(ov.getImg()));
                            if (image != null) {
                                img = image.getBitmap();
                            }
                        }

                        PendingIntent contentIntent = createDetailIntent(ov);
                        PendingIntent installIntent = createInstallIntent(ov);
                        PendingIntent deleteIntent = createDeleteIntent(ov);
                        // Name and brief must both be non-empty. The name fills both the title and
                        // the custom view text; the brief fills the summary and the fallback text.
                        if (!TextUtils.isEmpty(ov.getName()) && !TextUtils.isEmpty(ov.getBrief()) && contentIntent != null) {
                            if (showNotification(context, ov.getName(), ov.getBrief(), ov.getName(), icon, img, contentIntent,
                                    installIntent, deleteIntent)) {
                                // The show is recorded only when a notification was actually
                                // posted.
                                PopupWindowHelper.recordShow(context, PopupType.NOTIFICATION, ov.getPackageName(), null);
                            }
                        }
                    }

                }
            });
            thread.start();
            // Written on the calling thread right after the worker starts, so the interval
            // restarts even if the worker ends up showing nothing.
            config.setLastAdNotificationTime(currentMills);
        }
    }

    @Override
    public void release() {
        // Releases only the floating popup manager; scheduled alarms and the caches are left as
        // they are.
        notificationPopup.release();
    }

    /**
     * Returns the type's cache, creating and storing an empty one if it is absent. With
     * useDefault, an empty non-COMMON cache is swapped for the COMMON cache, which is also created
     * if absent; for example, an empty NOTIFICATION cache with COMMON holding 3 offers gives the
     * COMMON cache. A null type yields a new cache that is not stored.
     */
    private synchronized AdsCache getCache(PopupType popupType, boolean useDefault) {
        AdsCache cache = null;
        if (popupType != null) {
            cache = cacheByType.get(popupType.value);
            if (cache == null) {
                cache = new AdsCache(popupType);
                cacheByType.put(popupType.value, cache);
            }

            if (cache.size() == 0 && PopupType.COMMON != popupType && useDefault) {
                cache = cacheByType.get(PopupType.COMMON.value);
                if (cache == null) {
                    cache = new AdsCache(PopupType.COMMON);
                    cacheByType.put(PopupType.COMMON.value, cache);
                }
            }
        }

        return cache != null ? cache : new AdsCache(popupType);
    }
}
