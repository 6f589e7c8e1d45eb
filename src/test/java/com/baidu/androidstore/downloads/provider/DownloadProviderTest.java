/*
 * Tests downloads end to end against the local store server. setUp resets the managers, starts the
 * server and records every status change the DownloadDispatcher reports; last(id) finds the newest
 * change of one download, and tests poll with AppKit.await until the status they expect appears
 * there. A test builds the DownloadService only when it needs rows to run, and tearDown destroys
 * whatever service is left. The last two tests call the retry handler and the DownloadContract
 * status helpers directly, with no service.
 */
package com.baidu.androidstore.downloads.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.net.Uri;

import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.downloads.DownloadDispatcher;
import com.baidu.androidstore.downloads.DownloadInfo;
import com.baidu.androidstore.downloads.DownloadManager;
import com.baidu.androidstore.downloads.DownloadRequest;
import com.baidu.androidstore.downloads.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

import storeserver.StoreServer;

/**
 * The download provider's rows and the rules the download thread follows: a download that failed
 * waits until its wake-up alarm restarts the service through DownloadReceiver, pausing and
 * resuming set the row's status, a deleted row goes with its file and ends as CANCEL, and the retry handler's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    /**
     * JUnit makes a new instance per test, so these fields, and the changes list, start empty in
     * each test.
     */
    private Application app;
    /**
     * Null while no service runs; tearDown destroys a service left here.
     */
    private ServiceController<DownloadService> service;
    /**
     * A synchronized list, because the listener may add to it from another thread; last holds its
     * lock while iterating, as such a list needs.
     */
    private final List<DownloadInfo> changes = Collections.synchronizedList(new ArrayList<DownloadInfo>());

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        StoreServer.start();
        // Every reported change is kept, in order, so last can find the newest one for a download.
        DownloadDispatcher.getInstance(app).addStatusListener((id, info) -> changes.add(info));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Starts the download service (each test when it wants it: it picks up ready rows at once). */
    private void startService() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    private static final String NOTES =
            "http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk";

    /**
     * Builds a request for url with a fixed file name and source key and returns the id the
     * dispatcher gives the new row.
     */
    private long enqueue(String url) {
        DownloadRequest request = new DownloadRequest(Uri.parse(url));
        request.setFileName("rule_test");
        request.setSourceKey("rule.test@1");
        return DownloadDispatcher.getInstance(app).enqueue(request);
    }

    /**
     * Walks from the end so the newest change for id wins; null when none has been reported yet.
     */
    private DownloadInfo last(long id) {
        synchronized (changes) {
            for (int i = changes.size() - 1; i >= 0; i--) {
                if (changes.get(i).downloadId == id) {
                    return changes.get(i);
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedDownloadIsRetriedByItsWakeUpAlarm() throws Exception {
        // The store's server can't be reached: the download fails and waits for its alarm.
        ServerSocket closed = new ServerSocket(0);
        // The port was bound and closed again, so nothing listens on it; pointing the proxy port
        // there makes the service's requests fail.
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        startService();
        final long id = enqueue(NOTES);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Waits until the failed download has scheduled its wake-up alarm.
        AppKit.await(() -> wakeUp(alarms) != null);
        // The service goes away, so only the alarm can start it again; the server starts again
        // before the retry.
        service.destroy();
        service = null;
        StoreServer.start();
        ScheduledAlarm alarm = wakeUp(alarms);

        // The alarm's time comes: the row is as old as the alarm's delay.
        Uri row = ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, id);
        ContentValues aged = new ContentValues();
        // lastmod moves back by the alarm's remaining delay: with lastmod T and the alarm due
        // 60000 ms from now, it becomes T - 60000, so the row looks as old as the delay.
        aged.put("lastmod", column(row, "lastmod") - (alarm.triggerAtTime - System.currentTimeMillis()));
        app.getContentResolver().update(row, aged, null, null);
        // Firing the alarm's PendingIntent and idling the main looper runs the receiver, whose
        // started service intent is checked next; startService then builds the service it asked
        // for.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        startService();
        AppKit.await(() -> last(id) != null && last(id).status == DownloadStatus.FINISH);
        // Equal total and current byte counts show the file arrived whole.
        assertEquals(column(row, "total_bytes"), column(row, "current_bytes"));
        assertTrue(column(row, "current_bytes") > 0);
    }

    /**
     * The first scheduled alarm whose PendingIntent carries the download wake-up action, or null
     * if none is scheduled.
     */
    private static ScheduledAlarm wakeUp(AlarmManager alarms) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.baidu.androidstore.intent.action.DOWNLOAD_WAKEUP".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Reads one column of the row as a long; try-with-resources closes the cursor.
     */
    private long column(Uri row, String name) {
        try (Cursor c = app.getContentResolver().query(row, new String[] {name}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void pauseResumeAndDeleteChangeTheRow() throws Exception {
        // No service yet: the row only changes in the provider.
        DownloadManager manager = new DownloadManager(app.getContentResolver(), app.getPackageName());
        final long id = enqueue(NOTES);
        manager.pause(id);
        assertEquals(DownloadStatus.PAUSE, DownloadDispatcher.getInstance(app).getDownloadInfo(id).status);
        manager.resume(id);
        assertEquals(DownloadStatus.WAITING, DownloadDispatcher.getInstance(app).getDownloadInfo(id).status);
        startService();
        AppKit.await(() -> last(id) != null && last(id).status == DownloadStatus.FINISH);
        final String path = DownloadDispatcher.getInstance(app).getDownloadInfo(id).savePath;
        assertTrue(new File(path).exists());

        // Deleting waits for the CANCEL change, then the row is gone and the saved file removed.
        DownloadDispatcher.getInstance(app).delete(id);
        AppKit.await(() -> last(id).status == DownloadStatus.CANCEL);
        assertNull(DownloadDispatcher.getInstance(app).getDownloadInfo(id));
        assertFalse(new File(path).exists());
    }

    @Test
    public void theRetryHandlerRetriesNetworkFailuresOnly() throws Exception {
        // With these arguments a network failure is retried on execution 3 but not 4, as the
        // assertions below show.
        DownloadRetryHandler handler = new DownloadRetryHandler(3, 0);
        assertTrue(handler.retryRequest(new SocketException("reset"), 1, null));
        assertTrue(handler.retryRequest(new RetryAfterException("busy", 0), 3, null));
        assertFalse(handler.retryRequest(new SocketException("reset"), 4, null));
        assertFalse(handler.retryRequest(new NonRetryableIOException("paused"), 1, null));
        assertFalse(handler.retryRequest(new SSLException("handshake"), 1, null));
        // A FileRetryException is retried and the partial file it names is deleted.
        File partial = File.createTempFile("partial", ".apk");
        assertTrue(handler.retryRequest(new FileRetryException("short", partial), 1, null));
        assertFalse(partial.exists());
    }

    @Test
    public void anErrorStatusTakesTheDetailOfTheFailingStep() {
        // In the first pair the result is the second argument, in the second pair the first.
        assertEquals(473, DownloadContract.combineStatus(495, 473));
        assertEquals(194, DownloadContract.combineStatus(194, 477));
        assertTrue(DownloadContract.isFinalStatus(200));
        assertFalse(DownloadContract.isFinalStatus(195));
        assertTrue(DownloadContract.shouldRetry(472));
        assertFalse(DownloadContract.shouldRetry(404));
    }
}
