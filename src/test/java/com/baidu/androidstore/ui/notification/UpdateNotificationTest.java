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

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.AppUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Update notifications: with the update list AppManager keeps, the grouped notification counts
 * the updates, names the apps and opens the update list; a background-downloaded important update
 * gets its own notification whose action installs it; with update tips off or no updates nothing
 * shows.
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
    }

    private AppUpdateInfo update() {
        AppUpdateInfo notes = new AppUpdateInfo();
        notes.setPackageName("com.example.pocketnotes");
        notes.setNewVersionCode(22);
        notes.setPackageId(KEY);
        notes.setAppName("Pocket Notes");
        notes.setWhatsNew("Sync between devices");
        notes.setInstalledVersionCode(10);
        return notes;
    }

    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void groupedUpdateNotificationOpensTheUpdateList() {
        assertTrue(AppManager.getInstance(app).updateAppList(Collections.singletonList(update())));

        NotificationHelper.notifyUpdatesIfDue(app, true);
        Notification n = notifications.getNotification(129323);
        assertNotNull(n);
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
        AppUpdateInfo notes = update();
        notes.setImportUpdateFlag(1);
        notes.setStatus(4);
        File apk = new File(app.getCacheDir(), "pocketnotes-22.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K'});
        }
        notes.savePath = apk.getPath();
        AppManager.getInstance(app).updateAppList(Collections.singletonList(notes));
        AppUpdateInfo kept = AppManager.getInstance(app).getUpdateInfo(KEY);
        kept.setImportUpdateFlag(1);
        kept.setStatus(4);
        kept.savePath = apk.getPath();

        NotificationHelper.showSingleAppUpdateNotification(app, true);
        Notification n = notifications.getNotification(323131);
        assertNotNull(n);
        assertEquals("Pocket Notes can be updated", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_BIG_TEXT).contains("Sync between devices"));
        Intent install = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.baidu.androidstore.INSTALL_APP_UPDATE", install.getAction());
        assertEquals(KEY, install.getStringExtra("update_notif_app_key"));
        assertEquals(AppUpdateActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(AppConfig.getInstance(app).getSilentUpdateNotifTime() > 0);
    }

    @Test
    public void tipsOffShowNothing() {
        AppManager.getInstance(app).updateAppList(Collections.singletonList(update()));
        AppConfig.getInstance(app).setUpgradeTips(false);
        NotificationHelper.notifyUpdatesIfDue(app, true);
        assertNull(notifications.getNotification(129323));
        // not background-downloaded: no single-app notification either
        NotificationHelper.showSingleAppUpdateNotification(app, true);
        assertNull(notifications.getNotification(323131));
    }
}
