/*
 * Tests the update list against the local store server. Setup installs version 10 of pocketnotes
 * and loads it, and UpdateService then posts it. The server's version 22 becomes the entry keyed
 * "com.example.pocketnotes@22", and ignoring it and taking it back move the entry between the
 * update and ignored lists in memory and in the UpdateDao store. Two tests start the update's
 * download and write status values straight into its provider row, then delete the row or mark it
 * failed, and read the mm_rpt reports the server receives. The last test checks that once version
 * 22 is installed, the update is dropped.
 */
package com.baidu.androidstore.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.androidstore.cache.userinfo.UpdateDao;
import com.baidu.androidstore.downloads.provider.DownloadContract;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.config.StatisticPrefs;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.jump.PageJumper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentHashMap;

import storeserver.StatsFamily;
import storeserver.StoreServer;

/**
 * The update check: UpdateService posts the installed versions, the server answers the newer
 * ones, AppManager keeps them as the update list; an ignored update moves to the ignored list
 * (and is stored there) until it is taken back.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The key is package@newVersionCode: it names the update to version 22, not the installed
     * version 10.
     */
    private static final String KEY = "com.example.pocketnotes@22";

    private Application app;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        StoreServer.start();
        HttpTaskManager.getInstance().initContext(app);
        // Version 10 with versionName "1.0" gives the installed code the update info must report
        // and the text the update row must show.
        AppKit.install(app, "com.example.pocketnotes", 10, "1.0", null);
        AppInstallManager.getInstance(app).loadAllApps();
        AppManager.getInstance(app).init();
    }

    /**
     * True only when the key is among the ignored entries and not among the updates. It reads both
     * maps from a new UpdateDao, so it shows what was stored rather than the in-memory lists.
     */
    private boolean storedIgnored() {
        ConcurrentHashMap<String, AppUpdateInfo> updates = new ConcurrentHashMap<String, AppUpdateInfo>();
        ConcurrentHashMap<String, AppUpdateInfo> ignored = new ConcurrentHashMap<String, AppUpdateInfo>();
        new UpdateDao(app).loadAll(updates, ignored);
        return ignored.containsKey(KEY) && !updates.containsKey(KEY);
    }

    @Test
    public void newerVersionsBecomeTheUpdateListAndCanBeIgnored() throws Exception {
        // The start is only queued. The test takes it from the shadow app and runs it with one
        // start command, then waits for the server's answer to fill the list.
        UpdateService.startUpdateWithFlags(app, true, false);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        final AppManager updates = AppManager.getInstance(app);
        AppKit.await(() -> updates.getUpdateInfo(KEY) != null);

        AppUpdateInfo notes = updates.getUpdateInfo(KEY);
        assertEquals(10, notes.installedVersionCode);
        assertTrue(notes.hasNewerVersion());
        assertEquals(1, updates.getUpdateCount());
        assertNotNull(updates.getUpdateInfoByPackage("com.example.pocketnotes"));
        // the update list, as the update jump (8/1003) opens it
        PageJumper.jumpToPageWithArgs(app, 8, "", "1003", "", 5);
        // The jump only queues the activity. HomeKit.start launches that queued intent and returns
        // the activity.
        Activity list = HomeKit.start(shadowOf(app).getNextStartedActivity());
        View page = list.getWindow().getDecorView();
        // the row names the app and shows its installed version
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Pocket Notes")
                && HomeKit.shows(page, "1.0")));

        // In memory, ignoring drops the count from 1 to 0 at once. The stored move can land later,
        // so it is awaited.
        updates.ignoreUpdate(KEY);
        assertEquals(0, updates.getUpdateCount());
        assertTrue(updates.getIgnoredApps().containsKey(KEY));
        AppKit.await(this::storedIgnored);
        // the update list's bar button opens the ignored updates
        list.findViewById(HomeKit.id("btn_bar_custom")).performClick();
        View ignoredPage = HomeKit.start(shadowOf(list).getNextStartedActivity()).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(ignoredPage, "Ignored updates")
                && HomeKit.shows(ignoredPage, "Pocket Notes")));

        // Taking the ignore back restores the count to 1, and the store is awaited until the key
        // is no longer ignored.
        updates.cancelIgnoreUpdate(KEY);
        assertEquals(1, updates.getUpdateCount());
        assertFalse(updates.getIgnoredApps().containsKey(KEY));
        AppKit.await(() -> !storedIgnored());
    }

    /** Starts the update's download and lets the download engine mark its row running. */
    private Uri startRunning(AppUpdateInfo notes) throws Exception {
        // These fields give the download its package, version, key and URL. startDownload then
        // sets notes.downloadId, which names the provider row that is built next.
        notes.setPackageName("com.example.pocketnotes");
        notes.setNewVersionCode(22);
        notes.setPackageId(KEY);
        notes.setUri("http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk");
        AppManager.getInstance(app).startDownload(notes);
        Uri row = ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, notes.downloadId);
        ContentValues running = new ContentValues();
        // The status is written straight into the row, as the download engine would write it. The
        // await then waits until the update's state follows the row to DOWNLOADING.
        running.put("status", 192);
        app.getContentResolver().update(row, running, null, null);
        AppKit.await(() -> notes.getState() == AppState.DOWNLOADING);
        return row;
    }

    @Test
    public void anUpdateDownloadCancelledWhileRunningIsReportedAsCancelled() throws Exception {
        AppUpdateInfo notes = new AppUpdateInfo();
        // the download engine starts the row, then the row is deleted while it runs
        Uri row = startRunning(notes);
        // Deleting the row while it runs must produce an mm_rpt report, and the body of the first
        // such report is checked for the "ef":"c" field.
        app.getContentResolver().delete(row, null, null);
        AppKit.await(() -> !StoreServer.family(StatsFamily.class).received("mm_rpt").isEmpty());
        assertTrue(StoreServer.family(StatsFamily.class).received("mm_rpt").get(0).body.contains("\"ef\":\"c\""));
    }

    @Test
    public void anUpdateDownloadThatFailsIsReportedAsFailed() throws Exception {
        AppUpdateInfo notes = new AppUpdateInfo();
        // the download engine starts the row, then the row fails with a data error
        Uri row = startRunning(notes);
        ContentValues failed = new ContentValues();
        failed.put("status", 495);
        app.getContentResolver().update(row, failed, null, null);
        // Unlike the cancel test, this scans every mm_rpt report for the marker rather than only
        // the first one. The failure must also count once in the clicked_failed statistic.
        AppKit.await(() -> StoreServer.family(StatsFamily.class).received("mm_rpt").stream()
                .anyMatch(r -> r.body.contains("\"ef\":\"f\"")));
        assertEquals(1, StatisticPrefs.getInstance(app).getInt("clicked_failed", 0));
    }

    @Test
    public void installingTheNewVersionDropsTheUpdate() throws Exception {
        AppUpdateInfo notes = new AppUpdateInfo();
        notes.setPackageName("com.example.pocketnotes");
        notes.setNewVersionCode(22);
        notes.setPackageId(KEY);
        AppManager updates = AppManager.getInstance(app);
        // The update is put into the list directly, without the server, and can then be found by
        // key.
        assertTrue(updates.updateAppList(java.util.Collections.singletonList(notes)));
        assertNotNull(updates.getUpdateInfo(KEY));

        AppKit.install(app, "com.example.pocketnotes", 22, null, null);
        // onPackageUpdated is called directly rather than through a broadcast. Dropping the @22
        // update is awaited, and afterwards the update can no longer be found by package either.
        AppInstallManager.getInstance(app).onPackageUpdated("com.example.pocketnotes");
        AppKit.await(() -> AppManager.getInstance(app).getUpdateInfo(KEY) == null);
        assertNull(updates.getUpdateInfoByPackage("com.example.pocketnotes"));
    }
}
