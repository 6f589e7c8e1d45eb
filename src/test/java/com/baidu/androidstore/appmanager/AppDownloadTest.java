/*
 * Each test gets fresh app singletons, its own application, a running StoreServer and a created
 * and started DownloadService, which tearDown destroys. The tests cover the silent list downloaded
 * on Wi-Fi, a good APK handed to the install activity, an APK whose MD5 differs kept but not
 * installed, the points earned by installing a recommended app, and the downloads page showing a
 * finished download and fetching it again once its file is deleted.
 */
package com.baidu.androidstore.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import com.baidu.androidstore.AppStore;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskResult;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.request.AppDetailTask;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.RequestNotRootInstallActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.user.model.TaskAppInfo;
import com.baidu.androidstore.user.ui.PointsToast;
import com.baidu.androidstore.utils.LocaleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import storeserver.AccountFamily;
import storeserver.StoreServer;

/**
 * Downloading an app: DownloadUtils enqueues it, the download service and thread fetch the APK
 * from the servers' replacement, AppDownloadManager checks its MD5 and hands it to install. On
 * Wi-Fi the start downloads the server's silent list in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {

    /**
     * The URL names the package and version code, in the same form the task-points test builds for
     * its app.
     */
    private static final String APK =
            "http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk";

    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        // Singletons are cleared before anything can build them with this test's application.
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        StoreServer.start();
        // Downloads need the service running; startId is 1.
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void onWifiTheStartDownloadsTheSilentList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, the condition for the silent list.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a mounted card and a charged battery, as the system tells them
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        // Level 80 of scale 100 is an 80 % battery.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Cleared so the silent manager is built for this test's application.
        TestStatics.clear(SilentDownloadManager.class, "instance");
        HttpTaskManager.getInstance().initContext(app);
        // as StoreApplication starts it
        AppStore.initAppManager(app);
        final AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        // Finished tasks are keyed as package@versionCode, here com.example.wordgrid at version 8;
        // idleUntil returns whether the condition held within 30 s.
        assertTrue(HomeKit.idleUntil(30, () -> downloads.getFinishedTask("com.example.wordgrid@8") != null));
        assertTrue(downloads.getFinishedTask("com.example.wordgrid@8").isBackgroundDownloaded());
    }

    /**
     * The md5 argument decides whether the download's check can pass.
     */
    private AppInfoOv notes(String md5) {
        AppInfoOv info = new AppInfoOv();
        info.setPackageName("com.example.pocketnotes");
        info.setName("Pocket Notes");
        info.setVersionCode(22);
        // 651382 / 1024 = 636.115…, which two decimals round to 636.12, the size the downloads
        // page test looks for.
        info.setSize(651382);
        info.setDownloadInner(APK);
        info.setApkMd5(md5);
        return info;
    }

    @Test
    public void theApkIsFetchedCheckedAndHandedToInstall() throws Exception {
        // The APK is fetched here first so the expected MD5 is the file's real one.
        byte[] apk = AppKit.fetch(APK);
        AppInfoOv info = notes(AppKit.md5(apk));
        final AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        final String key = info.getCacheKey();

        DownloadUtils.downloadApp(app, info);
        // downloadApp registers the task before returning, so it is found at once.
        assertNotNull(downloads.getDownloadingTask(key));
        // peek leaves the started activity in the queue for getNextStartedActivity below.
        AppKit.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        AppDownloadTask task = downloads.getFinishedTask(key);
        // A finished task is no longer among the downloading ones.
        assertNull(downloads.getDownloadingTask(key));
        assertArrayEquals(apk, Files.readAllBytes(new File(task.savePath).toPath()));
        assertEquals(AppState.FINISH, AppStateManager.getInstance(app).getAppState(key));
        // The flag the MD5-mismatch test waits on stays false for a good download.
        assertFalse(task.isUpgrade());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestNotRootInstallActivity.class.getName(),
                install.getComponent().getClassName());
        assertEquals(task.savePath, install.getStringExtra("apkfile"));
    }

    @Test
    public void anApkWhoseMd5DiffersIsMarkedBrokenAndNotInstalled() throws Exception {
        // An expected MD5 that differs from the file's.
        AppInfoOv info = notes("00000000000000000000000000000000");
        final AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        final String key = info.getCacheKey();

        DownloadUtils.downloadApp(app, info);
        // The finished task carries the isUpgrade flag, which this test reads as the broken mark.
        AppKit.await(() -> downloads.getFinishedTask(key) != null
                && downloads.getFinishedTask(key).isUpgrade());

        // The file is kept on disk but no install activity is started.
        assertTrue(new File(downloads.getFinishedTask(key).savePath).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecommendedAppInstalledFromTheStoreEarnsItsTaskPoints() throws Exception {
        // a logged-in user has the install-recommend task (tasks are offered in supported countries)
        LocaleManager.setCountryCode(app, "id");
        // Cleared so the task handler is built with this test's application and country.
        TestStatics.clear(UserTaskHandler.class, "instance");
        AccountFamily server = AccountKit.server();
        UserManager user = UserManager.getInstance();
        String phone = AccountKit.register(server, "secret1");
        // Registration gives 20 points; task 11 is the install-recommend task.
        AccountKit.await(() -> server.pointsOf(phone) == 20 && user.getTask(11) != null);
        // The first app the task lists.
        TaskAppInfo listed = user.getTask(11).getApps().values().iterator().next();
        String apk = "http://download.appstore.example/public/uploads/apk/" + listed.packageName + "_"
                + listed.versionCode + ".apk";
        AppInfoOv info = new AppInfoOv();
        info.setPackageName(listed.packageName);
        info.setVersionCode(listed.versionCode);
        info.setDownloadInner(apk);
        info.setApkMd5(AppKit.md5(AppKit.fetch(apk)));
        DownloadUtils.downloadApp(app, info);
        AppKit.await(() -> AppDownloadManager.getInstance(app).getFinishedTask(info.getCacheKey()) != null);

        // the system installs it and says so
        AppInstallManager.getInstance(app).loadAllApps();
        AppKit.install(app, listed.packageName, listed.versionCode, null, null);
        // Called directly with a fresh install (not replacing), as the system would report it.
        new PackageStateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + listed.packageName)).putExtra(Intent.EXTRA_REPLACING, false));
        // The points rise above the 20 from registration and a PointsToast is shown.
        AccountKit.await(() -> server.pointsOf(phone) > 20 && ShadowToast.getLatestToast() instanceof PointsToast);
    }

    @Test
    public void theHomeDownloadsButtonListsTheFinishedDownloadWhichDownloadsAgainWhenItsFileIsGone() throws Exception {
        // the app as its detail page has it, from the store's answer
        AppDetailTask detail = new AppDetailTask(app, null, "10001");
        // Runs the detail request for app id 10001 to get the info the detail page would use.
        TaskResult.run(detail);
        DownloadUtils.downloadApp(app, detail.getDetail());
        // An install activity being started means the download finished.
        AppKit.await(() -> shadowOf(app).getNextStartedActivity() != null);

        MainActivity home = HomeKit.launchToHome();
        home.findViewById(HomeKit.id("btn_bar_download")).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDownloadActivity.class.getName(), next.getComponent().getClassName());
        // Starts the activity from the intent the button sent and returns its window's views.
        android.view.View page = HomeKit.start(next).getWindow().getDecorView();
        // the finished download's row, titled by the app's name, whose button installs it
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Install")
                && HomeKit.shows(page, "Pocket Notes")));
        // after a restart, whose InitAppManagerTask reloads the stored downloads, it keeps its name and size
        AppKit.freshManagers();
        AppDownloadManager.getInstance(app).persistTasks();
        android.view.View again = HomeKit.start(next).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(again, "Pocket Notes")
                && HomeKit.shows(again, "636.12KB")));
        // its file removed, "Install" downloads the app again from where it came
        final AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        final String key = detail.getDetail().getCacheKey();
        // assertTrue also proves the saved file existed before it was deleted.
        assertTrue(new File(downloads.getFinishedTask(key).savePath).delete());
        // The row's action button, reached by its resource name.
        again.findViewById(HomeKit.id("action_layout")).performClick();
        // Waits until the task's file exists again.
        AppKit.await(() -> downloads.getFinishedTask(key) != null && downloads.getFinishedTask(key).isSaveFileExists());
        // The new file has the same bytes as the APK URL serves, so it was fetched from the same
        // place.
        assertArrayEquals(AppKit.fetch(APK), Files.readAllBytes(new File(downloads.getFinishedTask(key).savePath).toPath()));
    }
}
