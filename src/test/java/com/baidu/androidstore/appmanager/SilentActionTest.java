/*
 * Runs the store's root and quiet-install paths on a device where su and pm cannot run. The first
 * test takes the root request that AppManagerUtils queues, runs AppSilentActionService from that
 * intent by hand, and waits until the service stops itself. It then checks the refusal as
 * RootChecker and AppConfig report it. The second test marks the store as a system app and
 * downloads an APK from the local store server. It runs the silent service that the download
 * starts and checks the failure toast, then re-sends the same result with success set and checks
 * the notification title.
 */
package com.baidu.androidstore.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.RootChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import storeserver.StoreServer;

/**
 * The root path as far as it goes without a rooted device: the request for root runs in
 * AppSilentActionService, su cannot run, the refusal is broadcast to AppManagerReceiver, which
 * keeps it, and the service stops once nothing is pending. A system app's quiet install of a
 * download reports its result by the app's name.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentActionTest {

    private Application app;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aRootRequestThatSuCannotAnswerIsKeptAsRefused() throws Exception {
        AppManagerUtils.notifySilentAction(app);
        // The shadow app only queues the service start. The test takes the intent from that queue,
        // and the intent carries the request as an AppActionInfo.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppSilentActionService.class.getName(), start.getComponent().getClassName());
        AppActionInfo request = AppSilentActionService.getActionInfo(start);
        assertEquals(AppSilentActionService.ACTION_REQUEST_ROOT, request.action);

        // Robolectric does not run a queued start by itself, so the service is built from that
        // intent and given one start command. The await polls until the service has called
        // stopSelf.
        final ServiceController<AppSilentActionService> service =
                Robolectric.buildService(AppSilentActionService.class, start).create()
                        .startCommand(0, 1);
        AppKit.await(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(RootChecker.isRootRefused(app));
        assertFalse(RootChecker.hasRootPermission(app));
        // A single refused request, so the cancel count is exactly 1.
        assertEquals(1, AppConfig.getInstance(app).getCancelRequestRootCount());
    }

    @Test
    public void silentInstallResultsNameTheApp() throws Exception {
        // The store as a system app installs quietly through pm, which cannot run here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // systemAppCache is private and static, so it is set by reflection on the class, with null
        // as the instance.
        Field systemApp = AppManagerUtils.class.getDeclaredField("systemAppCache");
        systemApp.setAccessible(true);
        systemApp.setInt(null, -1);
        // The local server answers the APK URL below, and the download service is created and
        // started so that the download can run.
        StoreServer.start();
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        String apk = "http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk";
        AppInfoOv notes = new AppInfoOv();
        notes.setPackageName("com.example.pocketnotes");
        notes.setName("Pocket Notes");
        notes.setVersionCode(22);
        notes.setDownloadInner(apk);
        // The expected MD5 is computed from the bytes the server actually serves, so it matches
        // whatever that server returns.
        notes.setApkMd5(AppKit.md5(AppKit.fetch(apk)));
        notes.setSignMd5("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        DownloadUtils.downloadApp(app, notes);
        // Polls the queue of started services until the silent action service appears, then runs
        // that start by hand. getNextStartedService takes each intent off the queue, so other
        // services started in the meantime are passed over.
        AppKit.await(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && AppSilentActionService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(AppSilentActionService.class, started).create().startCommand(0, 1);
                return true;
            }
            return false;
        });
        AppKit.await(() -> ShadowToast.getLatestToast() != null);
        // pm cannot run here, so the quiet install fails. The toast names the app by its display
        // name, not by its package.
        assertEquals("Pocket Notes could not be installed silently", ShadowToast.getTextOfLatestToast());

        // The same result had it installed: the notification names the app.
        Intent result = null;
        // Keeps the last ACTION_RESULT broadcast if several were sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppSilentActionService.ACTION_RESULT.equals(sent.getAction())) {
                result = sent;
            }
        }
        AppActionInfo info = AppSilentActionService.getActionInfo(result);
        // Setting success on the same info and broadcasting it again reaches the success path
        // without a working pm. The first notification's title must then be the app's name.
        info.success = true;
        app.sendBroadcast(new Intent(AppSilentActionService.ACTION_RESULT).putExtra(AppSilentActionService.ACTION_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Pocket Notes", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TITLE));
    }
}
