package com.baidu.androidstore.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.AppActionInfo;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppSilentActionService;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.service.StoreService;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.HomeKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import storeserver.StoreServer;

/**
 * Update notifications: after the update check, the grouped notification counts the updates,
 * names the apps and opens the update list; a background-downloaded important update gets its own
 * notification whose action installs it; with update tips off or no updates nothing shows. Each
 * update the store (a system app) installed quietly gets a notification that opens that app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    private static final String KEY = "com.example.pocketnotes@22";

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        // The start's alert-window task reads the settings on a worker thread, with the first
        // test's application (its manager lives on): the lock keeps it from building them over
        // that application's file, where the first test's notification time is stored.
        synchronized (AppConfig.class) {
            TestStatics.clear(AppConfig.class, "instance");
            AppConfig.getInstance(app).setUpgradeTips(true);
        }
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        install("com.example.pocketnotes", "Pocket Notes");
        StoreServer.start();
        HttpTaskManager.getInstance().initContext(app);
        AppManager.getInstance(app).init();
    }

    /** An older version of the app on the phone. */
    private void install(String packageName, String label) {
        AppKit.install(app, packageName, 1, "1.0", label);
        AppInstallManager.getInstance(app).loadAllApps();
    }

    /**
     * The update check (fetching now), against the servers' replacement, until the service has
     * handled the whole answer: a changed list broadcast later would reach the next test.
     */
    private void check() throws Exception {
        UpdateService.startUpdateWithFlags(app, true, true);
        Intent start = shadowOf(app).getNextStartedService();
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        AppKit.await(() -> shadowOf(service).isStoppedBySelf());
        assertNotNull(AppManager.getInstance(app).getUpdateInfo(KEY));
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
        // the store's service then posts its shortcut bar, which has an update button of its own
        Robolectric.buildService(StoreService.class).create().startCommand(0, 1);
        assertNotNull(notifications.getNotification(619990));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppUpdateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("update_type", 0));
        assertFalse(open.getBooleanExtra("from_per_notify", false));
        // the list it opens marks the update important, in words that read on the mark's colour
        android.view.View list = HomeKit.start(open).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(list, "Important")));
        android.widget.TextView flag = list.findViewById(HomeKit.id("update_recommand_flag"));
        assertTrue(HomeKit.contrast(flag, flag) >= 3);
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

    @Test
    public void eachInstalledNotificationOpensItsOwnApp() throws Exception {
        install("com.example.dayclock", "Day Clock");
        check();
        // the store as a system app installs each downloaded update quietly (pm, in its service)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Field systemApp = AppManagerUtils.class.getDeclaredField("systemAppCache");
        systemApp.setAccessible(true);
        systemApp.setInt(null, -1);
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        for (AppUpdateInfo update : AppManager.getInstance(app).getUpdateApps().values()) {
            AppManager.getInstance(app).startDownload(update);
        }
        for (int i = 0; i < 2; i++) {
            AppKit.await(() -> shadowOf(app).peekNextStartedService() != null);
            AppActionInfo info = AppSilentActionService.getActionInfo(shadowOf(app).getNextStartedService());
            // pm cannot run here; on the phone it answers success, which the service broadcasts
            info.success = true;
            app.sendBroadcast(new Intent(AppSilentActionService.ACTION_RESULT)
                    .putExtra(AppSilentActionService.ACTION_INFO, info));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> opens = new HashMap<String, String>();
        for (Notification n : notifications.getAllNotifications()) {
            opens.put(text(n, Notification.EXTRA_TITLE),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("package_name"));
        }
        assertEquals("com.example.dayclock", opens.get("Day Clock"));
        assertEquals("com.example.pocketnotes", opens.get("Pocket Notes"));
    }
}
