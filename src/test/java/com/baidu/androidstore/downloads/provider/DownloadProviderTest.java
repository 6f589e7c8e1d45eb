package com.baidu.androidstore.downloads.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

import storeserver.StoreServer;

/**
 * The download provider's rows and the rules the download thread follows: without a network a
 * download waits until DownloadReceiver restarts the service, pausing and resuming set the row's
 * status, a deleted row goes with its file and ends as CANCEL, and the retry handler's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    private Application app;
    private ServiceController<DownloadService> service;
    private final List<DownloadInfo> changes = Collections.synchronizedList(new ArrayList<DownloadInfo>());

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        StoreServer.start();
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
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    private static final String NOTES =
            "http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk";

    private long enqueue(String url) {
        DownloadRequest request = new DownloadRequest(Uri.parse(url));
        request.setFileName("rule_test");
        request.setSourceKey("rule.test@1");
        return DownloadDispatcher.getInstance(app).enqueue(request);
    }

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
    public void withoutANetworkTheDownloadWaitsUntilTheReceiverSeesItBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startService();
        final long id = enqueue(NOTES);
        AppKit.await(() -> last(id) != null && last(id).status == DownloadStatus.WAITING
                && com.baidu.androidstore.downloads.provider.DownloadInfo.queryStatus(
                        app.getContentResolver(), id) == 195);

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        service.startCommand(0, 2);
        AppKit.await(() -> last(id).status == DownloadStatus.FINISH);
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

        DownloadDispatcher.getInstance(app).delete(id);
        AppKit.await(() -> last(id).status == DownloadStatus.CANCEL);
        assertNull(DownloadDispatcher.getInstance(app).getDownloadInfo(id));
        assertFalse(new File(path).exists());
    }

    @Test
    public void theRetryHandlerRetriesNetworkFailuresOnly() throws Exception {
        DownloadRetryHandler handler = new DownloadRetryHandler(3, 0);
        assertTrue(handler.retryRequest(new SocketException("reset"), 1, null));
        assertTrue(handler.retryRequest(new RetryAfterException("busy", 0), 3, null));
        assertFalse(handler.retryRequest(new SocketException("reset"), 4, null));
        assertFalse(handler.retryRequest(new NonRetryableIOException("paused"), 1, null));
        assertFalse(handler.retryRequest(new SSLException("handshake"), 1, null));
        File partial = File.createTempFile("partial", ".apk");
        assertTrue(handler.retryRequest(new FileRetryException("short", partial), 1, null));
        assertFalse(partial.exists());
    }

    @Test
    public void anErrorStatusTakesTheDetailOfTheFailingStep() {
        assertEquals(473, DownloadContract.combineStatus(495, 473));
        assertEquals(194, DownloadContract.combineStatus(194, 477));
        assertTrue(DownloadContract.isFinalStatus(200));
        assertFalse(DownloadContract.isFinalStatus(195));
        assertTrue(DownloadContract.shouldRetry(472));
        assertFalse(DownloadContract.shouldRetry(404));
    }
}
