/*
 * Drives the older request path end to end under Robolectric. Each test builds an EchoTask or
 * DownloadTask, hands it to the HttpTaskManager singleton, and lets the LocalServer answer from
 * its queue. Callbacks are posted through a Handler on the main looper, so each test waits with
 * LocalServer.await, which runs that looper until the TaskResult listener reports success or
 * failure. setUp must give the manager the application context before any execute. tearDown turns
 * the response-cache flag back off and stops the server, which also clears the proxy properties
 * before the next test.
 */
package com.baidu.androidstore.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;

import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.settings.CacheConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The old HTTP stack: HttpTaskManager runs JsonHttpTask and DownloadTask requests through
 * OkHttpDownloader against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskManagerTest {
    /**
     * The .example host reaches LocalServer through the proxy properties, and the /Applist/Test
     * path matches the only() filter set in setUp.
     */
    private static final String URL = "http://store.example/index.php/Applist/Test?a=1";

    /** The smallest JsonHttpTask: keeps the body it is asked to parse. */
    static class EchoTask extends JsonHttpTask {
        /**
         * Volatile so the test thread sees the body stored by whichever thread calls parseResult.
         */
        volatile String parsed;
        final String url;

        EchoTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        protected void onSetup() {
            setUrl(url);
        }

        @Override
        protected boolean parseResult(String body, boolean fromCache) {
            parsed = body;
            // Success is decided by searching the raw text for a zero retCode. A body like
            // {"retCode":3} returns false, which the manager reports as failure code 4.
            return body.contains("\"retCode\":0");
        }
    }

    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The path filter sends the app's own background requests a 404 and leaves them
        // unrecorded, so seen.get(0) is always this test's request.
        server = new LocalServer().only("/Applist/Test");
        // The manager needs a context before execute is called.
        HttpTaskManager.getInstance().initContext(context);
    }

    @After
    public void tearDown() {
        // Resets the static flag set by responseCacheServesTheSecondGet; otherwise later tests
        // would be answered from the cache.
        CacheConstants.enabled = false;
        server.stop();
    }

    /**
     * Id 7 is what onSuccess must report. The main-looper Handler decides which thread the
     * callback runs on.
     */
    private EchoTask task(TaskResult result) {
        EchoTask task = new EchoTask(context, URL);
        task.setTaskId(7);
        task.setListener(result);
        task.setHandler(new Handler(Looper.getMainLooper()));
        return task;
    }

    @Test
    public void executeRunsAsyncGunzipsAndReportsOnHandler() throws Exception {
        // The answer is gzip-compressed. parsed matching the plain text proves the client
        // decompressed it.
        server.answer(200, "{\"retCode\":0,\"data\":\"hello\"}", true);
        final TaskResult result = new TaskResult();
        EchoTask task = task(result);
        HttpTaskManager.getInstance().execute(task);
        LocalServer.await(result::done);

        assertEquals(Integer.valueOf(7), result.success);
        assertEquals(Looper.getMainLooper().getThread(), result.thread);
        assertEquals("{\"retCode\":0,\"data\":\"hello\"}", task.parsed);
        LocalServer.Seen seen = server.seen.get(0);
        assertEquals("gzip", seen.headers.getFirst("Accept-Encoding"));
        // The URI is absolute because the request arrives as a proxy request; the manager has
        // added its own query parameters after the original one.
        assertTrue(seen.uri, seen.uri.startsWith("http://store.example/index.php/Applist/Test?"));
        assertTrue(seen.uri, seen.uri.contains("_branch=") && seen.uri.contains("_language="));
    }

    @Test
    public void serverErrorAndRejectedBodyFail() throws Exception {
        // The 500 answer is removed by the first request; the second answer is then the last one
        // and repeats.
        server.answer(500, "oops", false).answer(200, "{\"retCode\":3}", false);
        TaskResult serverError = new TaskResult();
        HttpTaskManager.getInstance().execute(task(serverError));
        LocalServer.await(serverError::done);
        assertNull(serverError.success);
        // An HTTP 500 is reported as failure code 3, with no success callback.
        assertEquals(Integer.valueOf(3), serverError.failure);

        TaskResult rejected = new TaskResult();
        EchoTask task = task(rejected);
        HttpTaskManager.getInstance().execute(task);
        LocalServer.await(rejected::done);
        // A body that parseResult rejects gives code 4, and the task keeps the retCode read from
        // that body.
        assertEquals(Integer.valueOf(4), rejected.failure);
        assertEquals("3", task.getErrorRetCode());
    }

    @Test
    public void cancelledTaskIsNeitherSentNorReported() throws Exception {
        server.answer(200, "{\"retCode\":0}", false);
        TaskResult result = new TaskResult();
        EchoTask task = task(result);
        // Cancelling before execute must stop both the network call and the callback.
        HttpTaskManager.getInstance().cancelTask(task);
        HttpTaskManager.getInstance().execute(task);
        // The sleep gives a worker time to send the request if it were going to. The await then
        // lets the main looper run, so a posted callback would arrive before the checks.
        Thread.sleep(300);
        LocalServer.await(() -> true);
        assertFalse(result.done());
        assertTrue(server.seen.isEmpty());
    }

    @Test
    public void executeBlockingRunsOnCallerThreadAndRefusesMainThread() throws Exception {
        server.answer(200, "{\"retCode\":0}", false);
        // Robolectric runs the test on the main looper's thread, where executeBlocking throws
        // IllegalStateException.
        try {
            HttpTaskManager.getInstance().executeBlocking(task(new TaskResult()));
            throw new AssertionError("main thread accepted");
        } catch (IllegalStateException expected) {
        }
        final TaskResult result = new TaskResult();
        // No Handler and no id here, so the callback comes on the calling worker thread.
        final EchoTask task = new EchoTask(context, URL);
        task.setListener(result);
        final AtomicReference<Boolean> doneOnReturn = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            HttpTaskManager.getInstance().executeBlocking(task);
            // Read right after executeBlocking returns, which shows the listener has already run
            // by then.
            doneOnReturn.set(result.done());
        });
        worker.start();
        // If the worker hangs, the join times out, doneOnReturn stays null and the assertion
        // fails.
        worker.join(10000);
        assertEquals(Boolean.TRUE, doneOnReturn.get());
        assertEquals(worker, result.thread);
    }

    @Test
    public void responseCacheServesTheSecondGet() throws Exception {
        // ResponseCache is set up while external storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResponseCache.init(context);
        CacheConstants.enabled = true;
        server.answer(200, "{\"retCode\":0,\"data\":\"cached\"}", false);
        // A nanoTime suffix makes the URL unique, so no stored entry from an earlier run can
        // answer the first get.
        String url = URL + "&n=" + System.nanoTime();
        EchoTask[] tasks = new EchoTask[2];
        for (int i = 0; i < 2; i++) {
            TaskResult result = new TaskResult();
            tasks[i] = new EchoTask(context, url);
            tasks[i].setListener(result);
            tasks[i].setCacheTtl(60000);
            HttpTaskManager.getInstance().execute(tasks[i]);
            LocalServer.await(result::done);
            // No setTaskId is called here, so the reported id is 0.
            assertEquals(Integer.valueOf(0), result.success);
        }
        // Only one request reached the server; the second task was answered from the cache within
        // its 60 s TTL.
        assertEquals(1, server.seen.size());
        assertFalse(tasks[0].isHitResponseCache());
        assertTrue(tasks[1].isHitResponseCache());
        assertEquals(tasks[0].parsed, tasks[1].parsed);
    }

    @Test
    public void downloadTaskWritesTheFileAndDeletesItWhenRejected() throws Exception {
        // Moves the path filter to the download path and serves the file body gzip-compressed.
        server.only("/uploads/f.txt").answer(200, "file body", true);
        final File file = new File(context.getCacheDir(), "dl.txt");
        final AtomicReference<String> parsed = new AtomicReference<>();
        for (int i = 0; i < 2; i++) {
            // The first pass accepts the file and the second rejects it, on the same path.
            final boolean accept = i == 0;
            DownloadTask task = new DownloadTask(context) {
                @Override
                protected void onSetup() {
                    setUrl("http://download.appstore.example/public/uploads/f.txt");
                }

                @Override
                protected boolean parseFile(File f) {
                    try {
                        parsed.set(new String(Files.readAllBytes(f.toPath())));
                    } catch (Exception e) {
                        return false;
                    }
                    return accept;
                }
            };
            TaskResult result = new TaskResult();
            // Both passes write the same file. The second pass shows that a rejected download
            // removes even a file left by the first.
            task.setPath(file.getPath());
            task.setTaskListener(result);
            HttpTaskManager.getInstance().execute(task);
            LocalServer.await(result::done);
            assertEquals("file body", parsed.get());
            if (accept) {
                assertEquals(Integer.valueOf(0), result.success);
                assertTrue(file.exists());
            } else {
                // A rejected parseFile is reported as code 4, like a rejected JSON body.
                assertEquals(Integer.valueOf(4), result.failure);
                assertFalse(file.exists());
            }
        }
    }
}
