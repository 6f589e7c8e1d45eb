package com.baidu.androidstore.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.androidstore.http.HttpTaskManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import storeserver.StoreServer;

/**
 * Test helper for the screens of the store's UI: the servers' replacement and the app's HTTP
 * stack ready for this test's application, and waiting on the main looper.
 */
final class UiKit {

    static void ready() {
        StoreServer.start();
        // OkHttp keeps pooled connections to an earlier test's server whatever the proxy says
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
        HttpTaskManager.getInstance().initContext(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
