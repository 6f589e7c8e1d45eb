package com.baidu.androidstore.content;

import android.content.Context;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * Test helper for the content screens: the servers' replacement (stubs/server, whose families
 * answer the community, wallpaper, strategy, article, store and related-app requests) and the
 * app's HTTP stack ready for this test's application; running a request and waiting on the main
 * looper.
 */
public final class ContentKit {

    private ContentKit() {
    }

    public static Context ready() {
        StoreServer.start();
        // OkHttp keeps pooled connections to an earlier test's server whatever the proxy says now.
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
        Context context = RuntimeEnvironment.getApplication();
        HttpTaskManager.getInstance().initContext(context);
        return context;
    }

    /** Runs the request through HttpTaskManager; true when it reports success. */
    public static boolean run(JsonHttpTask task) {
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(int id) {
                ok.set(true);
            }

            @Override
            public void onFailed(int id, int code) {
                ok.set(false);
            }
        });
        HttpTaskManager.getInstance().execute(task);
        await(() -> ok.get() != null);
        return ok.get();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(BooleanSupplier condition) {
        try {
            TestStatics.await(20, condition::getAsBoolean);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
