/*
 * Tests that fetching the client config from a local server copies its values into process-wide
 * static switches, and that a later broken answer applies the last good config again. setUp saves
 * every static non-final field of the switch classes into saved. tearDown stops the server and
 * writes those values back, so changes from this test do not reach other tests. fetch runs one
 * CacheConfigReader through HttpTaskManager and blocks until its listener has been called once, on
 * success or on failure.
 */
package com.baidu.androidstore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.http.TaskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CacheConfigReaderTest {

    /**
     * Builds a complete config body in which only the download size limit and the app cache age,
     * in seconds, vary; every other section is fixed.
     */
    private static String config(int sizeLimit, int appSeconds) {
        return "{\"cache\":{\"enable\":true,\"app\":" + appSeconds + "},"
                + "\"offer\":{\"flurry\":false,\"impression_url\":true},"
                + "\"permanent_notification\":{\"enable\":false},"
                + "\"notification_control\":{\"enable\":true},"
                + "\"external_app_control\":{\"enable\":true},"
                + "\"download_limit_control\":{\"size\":" + sizeLimit + "},"
                + "\"h5_web_url\":{\"score_shop\":\"http://shop.example/\",\"score_shop_test\":\"http://shop.example/t\"},"
                + "\"tool_tip_control\":{\"enable\":true},"
                + "\"download_light_sdk\":{\"level\":3}}";
    }

    /** The switches this config sets are process-wide: they are put back after the test. */
    private static final Class<?>[] SWITCHES = {CacheConstants.class, OfferControl.class,
            PermanentNotificationControl.class, NotificationControl.class, ExternalAppControl.class,
            DownloadLimitConfig.class, ScoreShopConfig.class, ToolTipControl.class, LevelConfig.class,
            CacheConfigState.class};

    private final Map<Field, Object> saved = new HashMap<Field, Object>();
    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestStatics.sign(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
        // The app's own start-up requests (e.g. the alert window's) reach the server too: only the
        // config requests take its answers.
        server = new LocalServer().only("/setting/app_client_config");
        HttpTaskManager.getInstance().initContext(context);
        // Only static non-final fields are recorded, since those are the values a config can
        // change for the whole process and that Field.set can put back.
        for (Class<?> cls : SWITCHES) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    saved.put(field, field.get(null));
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after server.stop, so no late config answer can change a switch after it has been
        // restored.
        for (Map.Entry<Field, Object> entry : saved.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    private void fetch() throws Exception {
        // Both callbacks add to the same counter, so a failed fetch also ends the wait instead of
        // hanging the test.
        final AtomicInteger done = new AtomicInteger();
        CacheConfigReader reader = new CacheConfigReader(context);
        reader.setHandler(new Handler(Looper.getMainLooper()));
        reader.setListener(new TaskCallback() {
            @Override
            public void onSuccess(int id) {
                done.incrementAndGet();
            }

            @Override
            public void onFailed(int id, int code) {
                done.incrementAndGet();
            }
        });
        HttpTaskManager.getInstance().execute(reader);
        // Blocks until either callback has run.
        LocalServer.await(() -> done.get() > 0);
    }

    @Test
    public void serverConfigIsAppliedAndKeptAsTheFallback() throws Exception {
        // Two answers are queued in order, the full config and then a truncated body. 9000000 s is
        // more than 28800 s (eight hours), so the app age becomes 28800 × 1000 = 28800000 ms.
        server.answer(200, config(50, 9000000), false).answer(200, "{\"cache\":", false);
        fetch();
        assertTrue(server.seen.get(0).uri.startsWith("http://config.example/setting/app_client_config"));
        assertTrue(NotificationControl.enabled);
        assertEquals(50, DownloadLimitConfig.sizeLimit);
        assertEquals(3, LevelConfig.level);
        // Ages are seconds, clamped to eight hours.
        assertEquals(28800000L, CacheConstants.appCacheMillis);
        assertTrue(CacheConfigState.loaded);

        // A broken answer applies the last good config again.
        DownloadLimitConfig.sizeLimit = 0;
        // sizeLimit is zeroed first, so reading 50 afterwards can only come from the kept config
        // being applied again.
        fetch();
        // Two requests were seen, so the second fetch did reach the server and got the broken
        // body.
        assertEquals(2, server.seen.size());
        assertEquals(50, DownloadLimitConfig.sizeLimit);
    }
}
