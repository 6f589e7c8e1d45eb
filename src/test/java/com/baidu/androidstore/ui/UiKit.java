package com.baidu.androidstore.ui;

import com.baidu.androidstore.TestStatics;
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
        TestStatics.await(30, condition);
    }
}
