/*
 * Builds and posts the store's status-bar notifications: install and update results,
 * silent-install progress, update reminders for the whole list or for one pre-downloaded app, push
 * messages, ads, and a permanent shortcut bar. Most show methods prepare PendingIntents, try
 * NotificationBuilder, and on any Throwable post a plain Notification made with the legacy
 * constructor and setLatestEventInfo under the same fixed id, so the matching cancel method
 * removes either form. Update reminders are gated by AppConfig settings and timestamps.
 * notifyUpdatesIfDue feeds showUpdatesNotification, and showSingleAppUpdateNotification asks
 * pickAppForSingleUpdate, which also rewrites a saved snapshot.
 */
package com.baidu.androidstore.ui.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerReceiver;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appsearch.SearchActivity;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.data.AppDataSource;
import com.baidu.androidstore.data.AppListLoader;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static methods. The fixed ids passed to notify tie each show method to its cancel or
 * refresh counterpart: 543341 for silent install, 129323 for the update list, 323131 for a single
 * update, 436345 for pushes, 619992 and 619993 for ads, and 619990 for the permanent bar.
 */
public class NotificationHelper {

    /**
     * Set by showPermanentNotification on both the builder and fallback paths, and read by
     * refreshPermanentNotification. Being static, it is null in a fresh process until the first
     * show call. cancelPermanentNotification does not clear it.
     */
    private static Notification lastPermanentNotification = null;

    /**
     * Posts an auto-cancelling notice titled with the app name; isUpdate only chooses between the
     * "updated" and "installed" strings. The id comes from appName.hashCode(), which may be
     * negative, so two apps with equal names share one notification and the later call replaces
     * the earlier one.
     */
    public static void showAppResultNotification(
            Context context, String appName, String packageName, boolean isUpdate) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String toastText;
        if (isUpdate) {
            toastText = context.getString(R.string.notif_app_update_successfully);
        } else {
            toastText = context.getString(R.string.notif_app_installed_successfully);
        }

        // One app one notification
        int notifId = appName.hashCode();

        // setClassName makes the broadcast explicit, so only AppManagerReceiver in this package
        // receives it, carrying package_name.
        Intent intent = new Intent("com.baidu.androidstore.APP_MANAGER_OPEN_APP");
        intent.setClassName(
                context.getPackageName(),
                AppManagerReceiver.class.getName());
        intent.putExtra("package_name", packageName);
        // The notification's id as request code gives each app its own PendingIntent, so each
        // notification opens its own package_name.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Any Throwable on the builder path, errors included, drops to the legacy Notification
        // constructor. If posting fails there too, the failure is only printed and the method
        // returns normally.
        try {
            NotificationBuilder builder = new NotificationBuilder(context);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_large_icon));
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setAutoCancel(true);
            builder.setContentTitle(appName);
            builder.setContentText(toastText);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notificationMgr.notify(notifId, notification);
        } catch (Throwable e) {
            e.printStackTrace();
            Notification notification = new Notification(
                    R.drawable.notification_large_icon, appName, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context, appName, toastText, pendingIntent);
            try {
                notificationMgr.notify(notifId, notification);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Posts an ongoing notice for apps being installed, under id 543341, which only
     * cancelSilentInstallNotification removes. AppManagerUtils.isSystemAppInstalled is called
     * separately for the text and for the target screen, so both choices come from the same check.
     */
    @SuppressLint("NewApi")
    public static void showSilentInstallNotification(
            Context context, ArrayList<String> appNames) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With exactly one name the title is that name alone. Otherwise it is a colored "(n)"
        // followed by up to five names, and an empty list gives "(0) ".
        CharSequence title = buildAppNamesText(context, appNames);

        String toastText;
        if (AppManagerUtils.isSystemAppInstalled(context)) {
            toastText = context.getString(R.string.notif_update_silent_installing_text);
        } else {
            toastText = context.getString(R.string.notif_download_silent_installing_text);
        }

        Intent intent;
        Bundle bundle;

        intent = new Intent(context, AppUpdateActivity.class);
        bundle = new Bundle();
        // When the check is true, the target is AppUpdateActivity with start_by_who 1 and
        // app_list_type 1. Otherwise it is AppDownloadActivity with both extras set to 0.
        if (AppManagerUtils.isSystemAppInstalled(context)) {
            intent = new Intent(context, AppUpdateActivity.class);
            bundle.putInt("start_by_who", 1);
            bundle.putInt("app_list_type", 1);
        } else {
            intent = new Intent(context, AppDownloadActivity.class);
            bundle.putInt("start_by_who", 0);
            bundle.putInt("app_list_type", 0);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 543341 matches the notification id. With FLAG_UPDATE_CURRENT, a repeat call
        // for the same activity refreshes the extras of the existing PendingIntent instead of
        // creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                543341, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            NotificationBuilder builder = new NotificationBuilder(context);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_large_icon));
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setOngoing(true);
            builder.setProgress(100, 100, true);
            builder.setContentTitle(title);
            builder.setContentText(toastText);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notificationMgr.notify(543341, notification);
        } catch (Throwable e) {
            e.printStackTrace();
            Notification notification = new Notification(
                    R.drawable.notification_large_icon, null, System.currentTimeMillis());
            // FLAG_ONGOING_EVENT keeps the fallback from being cleared by the user, in line with
            // setOngoing on the builder path. No auto-cancel flag is set, so a tap leaves it in
            // place.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(context, title, toastText, pendingIntent);
            try {
                notificationMgr.notify(543341, notification);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Removes whatever is posted under 543341, the id used by showSilentInstallNotification. It
     * does nothing if that notification is not showing.
     */
    public static void cancelSilentInstallNotification(Context context) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(543341);
    }

    /**
     * Non-forced entry point, so the Wi-Fi check and the interval check in notifyUpdatesIfDue both
     * apply.
     */
    public static void notifyUpdates(Context context) {
        notifyUpdatesIfDue(context, false);
    }

    /**
     * Decides whether to post the update-list reminder, then gathers the update count, names and
     * icons for showUpdatesNotification. The checks run in order: tips enabled, then not on Wi-Fi,
     * then interval passed. force skips the last two but not the first.
     */
    public static void notifyUpdatesIfDue(Context context, boolean force) {
        AppConfig appConfig = AppConfig.getInstance(context);
        // When update tips are off in AppConfig, the method does not build a reminder and removes
        // any posted one.
        if (appConfig.isUpgradeTips()) {
            // Without force, a reminder is only considered while Wi-Fi is not connected.
            if (!DeviceUtils.isWifiConnected(context) || force) {
                // After five or more recorded cancellations the reminder counts as important. It
                // then waits 259200000 ms (72 hours) instead of 86400000 ms (24 hours), and
                // showUpdatesNotification gets update_type 2 instead of 1 and a different stats
                // id.
                boolean isImportUpdate = appConfig.getUpdateNotifCancelCount() >= 5;
                long interval = isImportUpdate ? 259200000L : 86400000L;
                long lastNotifTime = appConfig.getLastUpdateNotifTime();
                long now = System.currentTimeMillis();
                if (DeviceUtils.isIntervalPassed(lastNotifTime, now, interval) || force) {
                    // The time is saved before the update map is read. A run that finds no updates
                    // therefore still starts a new interval, and it cancels any posted reminder.
                    appConfig.setLastUpdateNotifTime(now);
                    AppManager appManager = AppManager.getInstance(context);
                    StringBuilder appNamesBuilder = new StringBuilder();
                    ConcurrentHashMap<String, AppUpdateInfo> data = appManager.getUpdateApps();
                    if (data.size() != 0) {
                        // The map is loaded through AppListLoader, and the loaded list drives the
                        // count, names and icons. appManager.getUpdateCount() is passed alongside
                        // it as the server argument.
                        AppDataSource dataSource = new AppDataSource(data);
                        AppListLoader appListLoader = new AppListLoader(context, dataSource);
                        appListLoader.refresh();
                        List<AppUpdateInfo> updateApps = appListLoader.getItems();
                        int updateAppCount = updateApps.size();
                        int maxIconCount = 0;
                        ArrayList<Bitmap> iconList = new ArrayList<Bitmap>();
                        for (AppUpdateInfo info : updateApps) {
                            // The cap counts only icons actually added and is checked before the
                            // next name is appended, so at most eleven icons are collected. Apps
                            // whose icon lookup fails still add their name, until the eleventh
                            // icon stops the loop.
                            if (maxIconCount > 10) {
                                break;
                            }
                            if (appNamesBuilder.length() > 0) {
                                appNamesBuilder.append(", ");
                            }
                            // The signMd5 field is what goes into the comma-separated summary text
                            // shown under the title.
                            appNamesBuilder.append(info.signMd5);
                            // getApplicationIcon throws for a package that is not installed, and
                            // the cast throws for a drawable that is not a BitmapDrawable. In
                            // either case that app gets no icon and the loop moves on.
                            try {
                                Drawable drawable = context.getPackageManager()
                                        .getApplicationIcon(info.getPackageName());
                                Bitmap iconBitmap = ((BitmapDrawable) drawable).getBitmap();
                                iconList.add(iconBitmap);
                                maxIconCount++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // updateAppCount becomes the title count and the badge number. The second
                        // count is passed as server, which buildUpdateCountTitle does not read.
                        showUpdatesNotification(context, updateAppCount, appManager.getUpdateCount(),
                                iconList, appNamesBuilder.toString(), isImportUpdate);
                    } else {
                        cancelUpdateNotification(context);
                    }
                }
            }
        } else {
            cancelUpdateNotification(context);
        }
    }

    /**
     * Removes only the update-list notification 129323. The single-app notice 323131 stays.
     */
    public static void cancelUpdateNotification(Context context) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(129323);
    }

    /**
     * Gated entry point; passing test as true would skip the once-a-day and weekday check.
     */
    public static void notifySingleAppUpdate(Context context) {
        showSingleAppUpdateNotification(context, false);
    }

    @SuppressLint("SimpleDateFormat")
    public static void showSingleAppUpdateNotification(Context context, boolean test) {
        AppConfig appConfig = AppConfig.getInstance(context);
        long now = System.currentTimeMillis();

        if (!test) {
            // Show at most once a day, and only on day 6 of the week.
            long notifTime = appConfig.getSilentUpdateNotifTime();
            // With no saved time, only the weekday decides. Otherwise the saved UTC day number
            // from toDays must also differ from today's; a notice saved on day 19000 blocks every
            // later call on day 19000, even on the right weekday.
            boolean showDialog = ((notifTime == 0) ? (DeviceUtils.getDayOfWeek(new Date())
                    == 6) : ((toDays(notifTime) != toDays(now)) &&
                    (DeviceUtils.getDayOfWeek(new Date()) == 6)));
            if (!showDialog) {
                return;
            }
        }

        // pickAppForSingleUpdate rewrites the saved snapshot even when nothing ends up being
        // posted. A null result means there is no candidate and nothing is shown.
        AppUpdateInfo appUpdateInfo = pickAppForSingleUpdate(context);
        if (appUpdateInfo != null) {
            NotificationManager notificationMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap iconBitmap = null;
            // A missing package or a launcher icon that is not a BitmapDrawable is caught;
            // iconBitmap then stays null and the default large icon replaces it before building.
            try {
                Drawable drawable = context.getPackageManager()
                        .getApplicationIcon(appUpdateInfo.getPackageName());
                iconBitmap = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String toastText = null;
            Spanned longText = null;
            String whatsNewTitle = null;
            // If a string resource is not found through the given context, both strings are
            // retried through the application context. If that also fails, the method returns
            // without posting. From here on, every lookup uses whichever context succeeded.
            try {
                toastText = context.getString(R.string.notif_single_app_update_content);
                whatsNewTitle = context.getString(R.string.notif_app_upgrade_whats_new);
            } catch (Resources.NotFoundException e) {
                try {
                    context = context.getApplicationContext();
                    toastText = context.getString(R.string.notif_single_app_update_content);
                    whatsNewTitle = context.getString(R.string.notif_app_upgrade_whats_new);
                } catch (Throwable throwable) {
                    return;
                }
            }

            // Expanded text is built only when the app has release notes. It holds a version line,
            // the size followed by a colored "package ready" marker, then the whats-new header and
            // the notes, joined with <br> and parsed by Html.fromHtml into a Spanned.
            if (!TextUtils.isEmpty(appUpdateInfo.whatsNew)) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.app_version_text)).append(appUpdateInfo.newVersionName).append("<br>");
                sb.append(context.getString(R.string.app_size_text))
                        .append(appUpdateInfo.getSizeText(context)).append("\t")
                        .append("<font color='").append(context.getResources().getColor(R.color.color_updated)).append("'>")
                        .append(context.getResources().getString(R.string.package_ready))
                        .append("</font><br>");
                sb.append(whatsNewTitle).append("<br>").append(appUpdateInfo.whatsNew);
                longText = Html.fromHtml(sb.toString());
            }

            // The title is formatted from signMd5 alone, because buildSingleAppUpdateTitle ignores
            // the version argument.
            CharSequence title = buildSingleAppUpdateTitle(context,
                    appUpdateInfo.signMd5, appUpdateInfo.newVersionName);
            // A tap opens the update list with update_notif_app_key set to this app's packageId,
            // plus notif_id 323131 and update_type 3.
            Intent intent = new Intent(context, AppUpdateActivity.class);
            intent.setAction("com.baidu.androidstore.OPEN_APP_UPDATE_LIST");
            intent.putExtra("app_list_type", 1);
            intent.putExtra("start_by_who", 1);
            intent.putExtra("update_notif_app_key", appUpdateInfo.packageId);
            intent.putExtra("notif_id", 323131);
            intent.putExtra("update_type", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The install intent carries the same extras as the tap intent. Its different action
            // keeps it a separate PendingIntent, even though both use request code 0 and the same
            // component, so FLAG_UPDATE_CURRENT on one leaves the other intact.
            Intent intentInstall = new Intent(context, AppUpdateActivity.class);
            intentInstall.setAction("com.baidu.androidstore.INSTALL_APP_UPDATE");
            intentInstall.putExtra("app_list_type", 1);
            intentInstall.putExtra("start_by_who", 1);
            intentInstall.putExtra("update_notif_app_key", appUpdateInfo.packageId);
            intentInstall.putExtra("notif_id", 323131);
            intentInstall.putExtra("update_type", 3);
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent installPendingIntent = PendingIntent.getActivity(context,
                    0, intentInstall, PendingIntent.FLAG_UPDATE_CURRENT);

            // Same action and component as the delete intent in showUpdatesNotification; the
            // request code keeps the two PendingIntents, and their update_type, apart.
            Intent deleteIntent = new Intent(
                    "com.baidu.androidstore.UPDATE_NOTIFICATION_DELETE");
            deleteIntent.setClassName(
                    context.getPackageName(),
                    AppManagerReceiver.class.getName());
            deleteIntent.putExtra("update_type", 3);
            PendingIntent dPendingIntent = PendingIntent.getBroadcast(
                    context, 323131, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            try {
                NotificationBuilder builder = new NotificationBuilder(context);
                // Falls back to the bundled large icon when the app's own icon could not be read
                // above.
                if (iconBitmap == null) {
                    iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.notification_large_icon);
                }
                builder.setLargeIcon(iconBitmap);
                builder.setSmallIcon(R.drawable.notification_small_icon);
                builder.setAutoCancel(true);
                // toString() drops the colored span, so the ticker shows plain text.
                builder.setTicker(title.toString());
                builder.setContentTitle(title);
                builder.setContentText(toastText);
                builder.setContentIntent(pendingIntent);
                builder.setDeleteIntent(dPendingIntent);
                // The action button uses installPendingIntent, and a tap on the body uses
                // pendingIntent. The two differ only by action.
                builder.addAction(R.drawable.icon_notification_update,
                        context.getString(R.string.notif_update_action_update_free),
                        installPendingIntent);

                // Without release notes no style is set, and only the collapsed title and text
                // appear.
                if (!TextUtils.isEmpty(longText)) {
                    BigTextStyle textStyle = new BigTextStyle();
                    textStyle.setTitle(title);
                    textStyle.setBigText(longText);
                    builder.setStyle(textStyle);
                }

                Notification notification = builder.build();
                notificationMgr.notify(323131, notification);
                // Stats and the saved time are recorded only after notify returns. If both paths
                // fail nothing is saved, so a later eligible call on the same day can try again.
                ActionDataManager.putInt(context, 82331502);
                appConfig.setSilentUpdateNotifTime(now);
            } catch (Throwable e) {
                e.printStackTrace();
                // The fallback keeps the tap and delete intents but has no install action and no
                // expanded text.
                Notification notification = new Notification(
                        R.drawable.notification_large_icon, title, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.deleteIntent = dPendingIntent;
                notification.setLatestEventInfo(context, title, toastText, pendingIntent);
                try {
                    notificationMgr.notify(323131, notification);
                    ActionDataManager.putInt(context, 82331502);
                    appConfig.setSilentUpdateNotifTime(now);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Integer division of epoch milliseconds by one day, so the number changes at UTC midnight,
     * not local midnight. Times two seconds apart that straddle a UTC midnight give consecutive
     * day numbers.
     */
    public static int toDays(long millis) {
        return (int) (millis / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Considers every update that is background-downloaded, marked important and has its saved
     * file present. Among those not listed in the previous snapshot it picks the highest
     * newVersionCode, otherwise the highest overall. For example, with snapshot "a,b" and
     * candidates a(5), b(9), c(3), it picks c and saves "a,b,c"; the next call then falls back to
     * b.
     */
    private static AppUpdateInfo pickAppForSingleUpdate(Context context) {
        AppManager appManager = AppManager.getInstance(context);
        AppUpdateInfo appUpdateInfo = null;
        AppUpdateInfo latestUpdate = null;

        AppConfig appConfig = AppConfig.getInstance(context);
        String ignoreAppsStr = appConfig.getSilentUpdateSnapshot();
        HashSet<String> ignoreApps = new HashSet<String>();

        // The snapshot is a comma-separated list of packageIds from the previous call. When it is
        // empty or missing, no app is skipped.
        if (!TextUtils.isEmpty(ignoreAppsStr)) {
            String[] packageIds = ignoreAppsStr.split(",");
            for (String packageId : packageIds) {
                ignoreApps.add(packageId);
            }
        }

        StringBuilder packageIdBuilder = new StringBuilder();

        for (AppUpdateInfo app : appManager.getUpdateApps().values()) {
            if (app.isBackgroundDownloaded() && app.importUpdate && app.isSaveFileExists()) {
                // Find the latest version app for show
                if (!ignoreApps.contains(app.packageId)) {
                    // The strict comparison keeps the first app met in map iteration order when
                    // two version codes tie.
                    if (appUpdateInfo == null || app.newVersionCode > appUpdateInfo.newVersionCode) {
                        appUpdateInfo = app;
                    }
                }
                // Find the latest app for snapshot
                if (latestUpdate == null || app.newVersionCode > latestUpdate.newVersionCode) {
                    latestUpdate = app;
                }
                if (packageIdBuilder.length() != 0) {
                    packageIdBuilder.append(",");
                }
                packageIdBuilder.append(app.packageId);
            }
        }

        // The snapshot is replaced by all current candidates, so an app counts as new only on the
        // first call it appears in. With no candidates it becomes an empty string.
        appConfig.setSilentUpdateSnapshot(packageIdBuilder.toString());

        // If every candidate was in the previous snapshot, the best candidate overall is shown
        // again. The result is null only when there are no candidates at all.
        if (appUpdateInfo == null) {
            appUpdateInfo = latestUpdate;
        }

        return appUpdateInfo;
    }

    /**
     * Posts under the caller's id with no blocked-notification check and no stats. It returns
     * false only when the fallback notify also throws. The expanded picture always uses the
     * bundled icon, even when largeIcon is given.
     */
    public static boolean showBasicPushNotification(Context context, int id,
                                                    CharSequence title, CharSequence content,
                                                    Bitmap largeIcon, Bitmap pushImage,
                                                    PendingIntent clickPendingIntent,
                                                    PendingIntent deletePendingIntent) {
        boolean result = true;
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            NotificationBuilder builder = new NotificationBuilder(context);

            Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_large_icon);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            } else {
                builder.setLargeIcon(defaultIconBitmap);
            }
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setAutoCancel(true);
            builder.setTicker(title.toString());
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(clickPendingIntent);
            builder.setDeleteIntent(deletePendingIntent);
            builder.setPriority(Integer.MAX_VALUE);

            if (pushImage != null) {
                BigPictureStyle bigPictureStyle = new BigPictureStyle();
                bigPictureStyle.setTitle(title);
                bigPictureStyle.setSummary(content);
                bigPictureStyle.setBigLargeIcon(defaultIconBitmap);
                bigPictureStyle.setBigPicture(pushImage);
                builder.setStyle(bigPictureStyle);
            }

            Notification notification = builder.build();
            notificationMgr.notify(id, notification);
            result = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Notification notification = new Notification(
                    R.drawable.notification_large_icon, title, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.deleteIntent = deletePendingIntent;
            notification.setLatestEventInfo(context, title, content, clickPendingIntent);
            try {
                notificationMgr.notify(id, notification);
                result = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                result = false;
            }
        }
        return result;
    }


    /**
     * Returns false at once when DeviceUtils reports notifications blocked. Every push is posted
     * under 436345, so a new push replaces the previous one. notificationId only feeds the stats
     * id and the arrival report.
     */
    public static boolean showPushNotification(Context context, int notificationId,
                                               CharSequence title, CharSequence content,
                                               Bitmap largeIcon, Bitmap pushImage,
                                               PendingIntent clickPendingIntent,
                                               PendingIntent deletePendingIntent) {
        if (!DeviceUtils.isNotificationBlocked(context)) {
            NotificationManager notificationMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                NotificationBuilder builder = new NotificationBuilder(context);

                Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_large_icon);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                } else {
                    builder.setLargeIcon(defaultIconBitmap);
                }

                builder.setSmallIcon(R.drawable.notification_small_icon);
                builder.setAutoCancel(true);
                builder.setTicker(title.toString());
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(clickPendingIntent);
                builder.setDeleteIntent(deletePendingIntent);
                builder.setPriority(Integer.MAX_VALUE);

                builder.setVibrate(new long[0]);

                if (pushImage != null) {
                    BigPictureStyle bigPictureStyle = new BigPictureStyle();
                    bigPictureStyle.setTitle(title);
                    bigPictureStyle.setSummary(content);
                    // Unlike showBasicPushNotification, the expanded view uses the caller's icon
                    // when one is given.
                    if (largeIcon != null) {
                        bigPictureStyle.setBigLargeIcon(largeIcon);
                    } else {
                        bigPictureStyle.setBigLargeIcon(defaultIconBitmap);
                    }
                    bigPictureStyle.setBigPicture(pushImage);
                    builder.setStyle(bigPictureStyle);
                }

                Notification notification = builder.build();
                notificationMgr.notify(436345, notification);

                Logger.log("Notification", "showPushMessageNotification title=" + title);

                // Arrival is counted on either path, only after notify succeeds. The recorded id
                // is 83831000 plus StatsId.normalizeId(notificationId).
                ActionDataManager.putInt(context, 82331173);
                ActionDataManager.putInt(context, 83831000 + StatsId.normalizeId(notificationId));

                // 上报推送到达
                NotifyActionReporter.getInstance(context).reportAction(notificationId, 1);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                // The fallback has no picture and no custom icon, but it keeps both
                // PendingIntents.
                Notification notification = new Notification(
                        R.drawable.notification_large_icon, title, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.deleteIntent = deletePendingIntent;
                notification.setLatestEventInfo(context, title, content, clickPendingIntent);
                try {
                    notificationMgr.notify(436345, notification);

                    ActionDataManager.putInt(context, 82331173);
                    ActionDataManager.putInt(context, 83831000 + StatsId.normalizeId(notificationId));

                    // 上报推送到达
                    NotifyActionReporter.getInstance(context).reportAction(notificationId, 1);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }


    /**
     * Shares id 436345 with showPushNotification, so either one replaces the other. The collapsed
     * view is a custom layout showing the icon and remoteText. text is used only as the expanded
     * summary and as the fallback body.
     */
    public static boolean showPushRemoteNotification(Context context, int notificationId,
                                                     CharSequence title, CharSequence text, CharSequence remoteText,
                                                     Bitmap largeIcon, Bitmap pushImage,
                                                     PendingIntent clickPendingIntent,
                                                     PendingIntent deletePendingIntent) {
        if (!DeviceUtils.isNotificationBlocked(context)) {
            NotificationManager notificationMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // Without largeIcon the layout's icon view gets the bundled large icon resource.
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_now_style_view);
                if (largeIcon != null) {
                    contentView.setImageViewBitmap(R.id.icon, largeIcon);
                } else {
                    contentView.setImageViewResource(R.id.icon, R.drawable.notification_large_icon);
                }
                contentView.setTextViewText(R.id.text, remoteText);

                // The same RemoteViews is passed both to the constructor and to setContent.
                NotificationBuilder builder = new NotificationBuilder(context, contentView);

                builder.setContent(contentView);
                builder.setSmallIcon(R.drawable.notification_small_icon);
                builder.setTicker(title.toString());
                builder.setAutoCancel(true);
                builder.setContentIntent(clickPendingIntent);
                builder.setDeleteIntent(deletePendingIntent);
                builder.setPriority(Integer.MAX_VALUE);

                if (pushImage != null) {
                    BigPictureIconStyle bigPictureStyle = new BigPictureIconStyle();
                    bigPictureStyle.setTitle(title);
                    bigPictureStyle.setSummary(text);
                    bigPictureStyle.setBigLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.notification_large_icon));
                    bigPictureStyle.setBigPicture(pushImage);
                    builder.setStyle(bigPictureStyle);
                }

                Notification notification = builder.build();
                notificationMgr.notify(436345, notification);

                Logger.log("Notification", "showPushMessageNotification title=" + title);

                ActionDataManager.putInt(context, 82331173);
                ActionDataManager.putInt(context, 83831000 + StatsId.normalizeId(notificationId));

                // 上报推送到达
                NotifyActionReporter.getInstance(context).reportAction(notificationId, 1);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                // The fallback drops the custom layout and shows title and text instead of
                // remoteText.
                Notification notification = new Notification(
                        R.drawable.notification_large_icon, title, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.deleteIntent = deletePendingIntent;
                notification.setLatestEventInfo(context, title, text, clickPendingIntent);
                try {
                    notificationMgr.notify(436345, notification);

                    ActionDataManager.putInt(context, 82331173);
                    ActionDataManager.putInt(context, 83831000 + StatsId.normalizeId(notificationId));

                    // 上报推送到达
                    NotifyActionReporter.getInstance(context).reportAction(notificationId, 1);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * The type "alarm" selects id 619993, and any other value, null included, selects 619992, so
     * one ad of each kind can show at once. Returns true once either path posts. Returns false
     * when notifications are blocked, when the builder yields null, or when the fallback notify
     * fails.
     */
    public static boolean showAdsNotification(Context context, CharSequence title, CharSequence text, Bitmap largeIcon,
                                              Bitmap adImage, String type) {
        if (!DeviceUtils.isNotificationBlocked(context)) {
            NotificationManager notificationMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            int id = 0;
            if ("alarm".equals(type)) {
                id = 619993;
            } else {
                id = 619992;
            }

            try {
                NotificationBuilder builder = new NotificationBuilder(context);

                Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_large_icon);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                } else {
                    builder.setLargeIcon(defaultIconBitmap);
                }

                builder.setSmallIcon(R.drawable.notification_small_icon);
                builder.setAutoCancel(true);
                builder.setTicker(title.toString());
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setPriority(Integer.MAX_VALUE);

                // Both ad types build this same implicit action with request code 0.
                // FLAG_UPDATE_CURRENT therefore leaves one PendingIntent whose type extra comes
                // from the most recent call.
                Intent clickIntent = new Intent("com.baidu.androidstore.ads.fb.notification.click");
                clickIntent.putExtra("type", type);
                PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                        0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                if(notification == null) {
                    return false;
                }
                // The large ad layout is added only with an image and an SDK above JELLY_BEAN.
                // apply inflates the layout once here, so a layout that throws sends control to
                // the plain fallback. The layout is set on bigContentView after build.
                if (adImage != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_ads_notification);
                    remoteViews.setImageViewBitmap(R.id.iv_ads_image, adImage);
                    remoteViews.setTextViewText(R.id.tv_ads_title, title);
                    remoteViews.setTextViewText(R.id.tv_ads_desc, text);
                    View contentView = remoteViews.apply(context, null);
                    if(contentView != null){
                        notification.bigContentView = remoteViews;
                    }
                }
                notificationMgr.notify(id, notification);

                Logger.log("ads_tag", "showFbAdsNotification title=" + title);

            } catch (Throwable e) {
                e.printStackTrace();
                Notification notification = new Notification(
                        R.drawable.notification_large_icon, title, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(context, title, text, null);

                Intent clickIntent = new Intent("com.baidu.androidstore.ads.fb.notification.click");
                clickIntent.putExtra("type", type);
                notification.contentIntent = PendingIntent.getBroadcast(context,
                        0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    notificationMgr.notify(id, notification);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts an ongoing bar under 619990 with five buttons and keeps the built Notification in
     * lastPermanentNotification for refreshPermanentNotification. It returns the RemoteViews to
     * the caller.
     */
    public static RemoteViews showPermanentNotification(Context context) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_permanent_remoteview);

        // 启动首页
        Intent toMainIntent = new Intent(Intent.ACTION_MAIN);
        toMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        toMainIntent.setClass(context, MainActivity.class);
        toMainIntent.putExtra("from_per_notify", true);
        toMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flags 0 means an existing matching PendingIntent is reused with its original extras
        // rather than updated.
        PendingIntent toMainPendingIntent = PendingIntent.getActivity(
                context, 0, toMainIntent, 0);
        contentView.setOnClickPendingIntent(R.id.open_mm, toMainPendingIntent);
        contentView.setTextViewText(R.id.open_mm_tx, UiUtils.getStringSafe(context, R.string.open_mm));

        Intent searchMarketIntent = new Intent(context, SearchActivity.class);
        searchMarketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        searchMarketIntent.putExtra("from_per_notify", true);
        contentView.setOnClickPendingIntent(R.id.search_market,
                PendingIntent.getActivity(context, 0, searchMarketIntent, 0));
        contentView.setTextViewText(R.id.search_market_tx, UiUtils.getStringSafe(context, R.string.app_search));

        Intent updateReminderIntent = new Intent(context, AppUpdateActivity.class);
        updateReminderIntent.putExtra("app_list_type", 1);
        updateReminderIntent.putExtra("from_per_notify", true);
        updateReminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 619990,
                updateReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.upgrade_remind, updatePendingIntent);
        contentView.setTextViewText(R.id.upgrade_remind_tx, UiUtils.getStringSafe(context, R.string.update_reminder));

        // setClass makes both the memory and brightness broadcasts explicit, delivered to
        // StoreReceiver.
        Intent recycleMemIntent = new Intent("com.baidu.androidstore.ACTION_RECYCLE_MEM");
        recycleMemIntent.setClass(context, StoreReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                recycleMemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.speed_up, pendingIntent);
        contentView.setTextViewText(R.id.speed_up_tx, UiUtils.getStringSafe(context, R.string.speed_up));

        Intent adjustBrightnessIntent = new Intent("com.baidu.androidstore.ACTION_ADJUST_BRIGHTNESS");
        adjustBrightnessIntent.setClass(context, StoreReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                adjustBrightnessIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.adjust_brightness, pendingIntent);
        contentView.setTextViewText(R.id.adjust_brightness_tx, UiUtils.getStringSafe(context, R.string.brightness_setting));

        try {
            NotificationBuilder builder = new NotificationBuilder(context);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_large_icon));
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setContentTitle(UiUtils.getStringSafe(context, R.string.app_name));
            builder.setContentText(UiUtils.getStringSafe(context, R.string.app_name));
            builder.setOngoing(true);
            builder.setContent(contentView);
            builder.setContentIntent(toMainPendingIntent);
            builder.setPriority(Integer.MAX_VALUE);

            lastPermanentNotification = builder.buildNotification();

            // Below GINGERBREAD_MR1, the custom view is also assigned directly to contentView
            // after building.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                lastPermanentNotification.contentView = contentView;
            }
            notificationMgr.notify(619990, lastPermanentNotification);
        } catch (Throwable e) {
            e.printStackTrace();
            lastPermanentNotification = new Notification(
                    R.drawable.notification_large_icon, "", System.currentTimeMillis());
            lastPermanentNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            lastPermanentNotification.contentView = contentView;
            lastPermanentNotification.contentIntent = toMainPendingIntent;
            lastPermanentNotification.setLatestEventInfo(context, "", "", null);
            try {
                notificationMgr.notify(619990, lastPermanentNotification);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return contentView;
    }

    /**
     * Reposts the saved Notification unchanged under 619990. It does nothing until
     * showPermanentNotification has run in this process, and it shows the bar again after a
     * cancel, because the field is kept.
     */
    public static void refreshPermanentNotification(Context context) {
        if (lastPermanentNotification != null) {
            NotificationManager notificationMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationMgr.notify(619990, lastPermanentNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes 619990 but leaves lastPermanentNotification set, so a later refresh posts it again.
     */
    public static void cancelPermanentNotification(Context context) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(619990);
    }

    /**
     * Posts the update-list reminder under 129323 with a count badge, up to eleven icons and the
     * names as summary. A tap and the "update all" action open the same screen.
     */
    @SuppressLint("NewApi")
    private static void showUpdatesNotification(Context context, int updates, int server,
                                                ArrayList<Bitmap> iconList, String text,
                                                boolean isImportUpdate) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = buildUpdateCountTitle(context, updates, server);
        String toastText = title.toString();

        Intent intent = new Intent(context, AppUpdateActivity.class);
        // 2 marks the important reminder and 1 the regular one. The value goes into both the tap
        // extras and the delete broadcast.
        int updateType = isImportUpdate ? 2 : 1;
        Bundle bundle = new Bundle();
        bundle.putInt("start_by_who", 1);
        bundle.putInt("app_list_type", 1);
        bundle.putInt("update_type", updateType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent(
                "com.baidu.androidstore.UPDATE_NOTIFICATION_DELETE");
        deleteIntent.setClassName(
                context.getPackageName(),
                AppManagerReceiver.class.getName());
        deleteIntent.putExtra("update_type", updateType);
        // The dismissal broadcast goes explicitly to AppManagerReceiver with updateType. Request
        // code 0 keeps it apart from the single-app delete intent, which uses 323131.
        PendingIntent dPendingIntent = PendingIntent.getBroadcast(
                context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            NotificationBuilder builder = new NotificationBuilder(context);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_large_icon));
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setAutoCancel(true);
            builder.setNumber(updates);
            builder.setTicker(toastText);
            builder.setContentTitle(title);
            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(dPendingIntent);
            builder.setPriority(Integer.MAX_VALUE);
            // The action reuses the tap PendingIntent, so "update all" and a tap on the body send
            // identical extras.
            builder.addAction(R.drawable.icon_notification_update,
                    context.getString(R.string.tab_action_update_all),
                    pendingIntent);

            IconListStyle iconListStyle = new IconListStyle();
            iconListStyle.setTitle(title);
            iconListStyle.setSummary(text);
            int maxIconCount = 0;
            for (Bitmap bitmap : iconList) {
                // The cap is checked before each add, allowing eleven icons, which is also the
                // most notifyUpdatesIfDue collects.
                if (maxIconCount > 10)
                    break;
                iconListStyle.addIcon(bitmap);
                maxIconCount++;
            }
            iconListStyle.setShowCount(true);
            builder.setStyle(iconListStyle);

            Notification notification = builder.build();
            notificationMgr.notify(129323, notification);
            // The stats id depends on importance and is recorded only after a successful notify.
            ActionDataManager.putInt(context, isImportUpdate ? 82331166 : 82331113);
        } catch (Throwable e) {
            e.printStackTrace();
            Notification notification = new Notification(
                    R.drawable.notification_large_icon, toastText, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.number = updates;
            notification.deleteIntent = dPendingIntent;
            // The fallback shows the names string as its body, where the builder path shows it as
            // the style summary.
            notification.setLatestEventInfo(context, title, text, pendingIntent);
            try {
                notificationMgr.notify(129323, notification);
                ActionDataManager.putInt(context, isImportUpdate ? 82331166 : 82331113);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Inserting each name at position 0 reverses the order. For seven names A to G the result is
     * "(7) E, D, C, B, A": five names are listed, and the count in color_green_num is the full
     * list size.
     */
    private static CharSequence buildAppNamesText(Context context, ArrayList<String> appNames) {
        CharSequence title = null;
        int appCount = appNames.size();
        if (appCount == 1) {
            title = appNames.get(0);
        } else {
            StringBuilder textBuilder = new StringBuilder();
            // Add the top 5 app names for notification
            for (int i = 0; i < appCount && i < 5; i++) {
                if (textBuilder.length() > 0) {
                    textBuilder.insert(0, ", ");
                }
                textBuilder.insert(0, appNames.get(i));
            }

            SpannableStringBuilder strBuilder = new SpannableStringBuilder();
            int color = context.getResources().getColor(R.color.color_green_num);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(color);
            String text = "(" + String.valueOf(appCount) + ")";
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(foreSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append(spanText).append(" ");
            strBuilder.append(textBuilder);
            title = strBuilder;
        }
        return title;
    }

    /**
     * The singular string is used only for exactly one update. Zero and larger counts use the
     * plural. server is not read.
     */
    private static CharSequence buildUpdateCountTitle(Context context, int updates, int server) {
        CharSequence title;
        String updatesState = String.valueOf(updates);
        if (updates == 1)
            title = UiUtils2.formatColoredText(context, R.string.notif_update_available,
                    R.color.color_green_num, updatesState);
        else
            title = UiUtils2.formatColoredText(context, R.string.notif_updates_available,
                    R.color.color_green_num, updatesState);
        return title;
    }

    /**
     * Only appName is formatted into the colored title; version is accepted but not used.
     */
    public static CharSequence buildSingleAppUpdateTitle(Context context, String appName, String version) {
        return UiUtils2.formatColoredText(context, R.string.notif_single_app_update_title,
                R.color.color_green_num, appName);
    }
}
