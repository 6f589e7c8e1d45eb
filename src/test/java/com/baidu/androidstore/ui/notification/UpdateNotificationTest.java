package com.baidu.androidstore.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.AppActionInfo;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppSilentActionService;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ui.AppUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import storeserver.StoreServer;

/**
 * Update notifications: after the update check, the grouped notification counts the updates,
 * names the apps and opens the update list; a background-downloaded important update gets its own
 * notification whose action installs it; with update tips off or no updates nothing shows. Each
 * installed app's notification opens that app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    private static final String KEY = "com.example.pocketnotes@22";

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        TestStatics.clear(AppConfig.class, "instance");
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.pocketnotes";
        notes.versionCode = 10;
        notes.versionName = "1.0";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        AppInstallManager.getInstance(app).loadAllApps();
        AppConfig.getInstance(app).setUpgradeTips(true);
        StoreServer.start();
        HttpTaskManager.getInstance().initContext(app);
        AppManager.getInstance(app).init();
    }

    /** The update check (fetching now), against the servers' replacement. */
    private void check() throws Exception {
        UpdateService.startUpdateWithFlags(app, true, true);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        AppKit.await(() -> AppManager.getInstance(app).getUpdateInfo(KEY) != null);
    }

    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void groupedUpdateNotificationOpensTheUpdateList() throws Exception {
        check();
        // the changed list is broadcast to AppManagerReceiver, which posts the notification
        AppKit.await(() -> notifications.getNotification(129323) != null);
        Notification n = notifications.getNotification(129323);
        assertEquals("1 update available", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_SUMMARY_TEXT).startsWith("Pocket Notes"));
        assertEquals("Update all", n.actions[0].title.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppUpdateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("update_type", 0));
        assertTrue(AppConfig.getInstance(app).getLastUpdateNotifTime() > 0);

        // the list emptied: the forced check removes the notification
        AppManager.getInstance(app).updateAppList(Collections.<AppUpdateInfo>emptyList());
        NotificationHelper.notifyUpdatesIfDue(app, true);
        assertNull(notifications.getNotification(129323));
    }

    @Test
    public void downloadedImportantUpdateGetsItsOwnNotification() throws Exception {
        // the check marks it important; on Wi-Fi the auto download fetches it in the background
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        check();
        AppUpdateInfo kept = AppManager.getInstance(app).getUpdateInfo(KEY);
        AppManager.getInstance(app).startAutoDownload();
        AppKit.await(kept::isBackgroundDownloaded);

        NotificationHelper.showSingleAppUpdateNotification(app, true);
        Notification n = notifications.getNotification(323131);
        assertNotNull(n);
        assertEquals("Pocket Notes can be updated", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_BIG_TEXT).contains("fixes and a faster start"));
        Intent install = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.baidu.androidstore.INSTALL_APP_UPDATE", install.getAction());
        assertEquals(KEY, install.getStringExtra("update_notif_app_key"));
        assertEquals(AppUpdateActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(AppConfig.getInstance(app).getSilentUpdateNotifTime() > 0);
    }

    @Test
    public void tipsOffShowNothing() throws Exception {
        AppConfig.getInstance(app).setUpgradeTips(false);
        check();
        NotificationHelper.notifyUpdatesIfDue(app, true);
        assertNull(notifications.getNotification(129323));
        // not background-downloaded: no single-app notification either
        NotificationHelper.showSingleAppUpdateNotification(app, true);
        assertNull(notifications.getNotification(323131));
    }

    /** The result AppSilentActionService broadcasts for a finished install. */
    private void installed(String appName, String key) {
        AppActionInfo info = new AppActionInfo();
        info.action = AppSilentActionService.ACTION_INSTALL_APP;
        info.key = key;
        info.appName = appName;
        info.success = true;
        app.sendBroadcast(new Intent(AppSilentActionService.ACTION_RESULT)
                .putExtra(AppSilentActionService.ACTION_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachInstalledNotificationOpensItsOwnApp() {
        installed("Day Clock", "com.example.dayclock@5");
        installed("Night Cam", "com.example.nightcam@3");
        assertEquals(2, notifications.getAllNotifications().size());
        for (Notification n : notifications.getAllNotifications()) {
            String app = text(n, Notification.EXTRA_TITLE).toLowerCase().contains("clock")
                    ? "dayclock" : "nightcam";
            assertEquals("com.example." + app,
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("package_name"));
        }
    }
}
