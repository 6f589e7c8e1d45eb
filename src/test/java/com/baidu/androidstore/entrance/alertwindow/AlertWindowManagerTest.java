/*
 * Drives the floating alert bubble of AlertWindowManager against the store server: after start the
 * bubble's view appears in the window manager, a tap on it opens AlertWindowActivity with the
 * alert and records that alert as shown, and a later check brings the next alert. setUp stops and
 * clears the manager singleton and empties the shown record, so each test starts with nothing
 * shown. bubble reads the views from Robolectric's window manager shadow, and await polls while
 * moving the main looper's clock forward.
 */
package com.baidu.androidstore.entrance.alertwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AlertWindowManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() {
        // One server serves every test of the class.
        StoreServer.start();
    }

    @Before
    public void setUp() {
        // Gives the HTTP task manager the application context before the manager makes its
        // requests.
        HttpTaskManager.getInstance().initContext(app);
        // an installed app has its signing certificate (the start's upgrade check reads it)
        TestStatics.sign(app);
        // the bubble the application's start began is stopped: this test starts its own
        AlertWindowManager.getInstance().stop();
        // Clearing the static instance field makes the next getInstance build a new manager.
        TestStatics.clear(AlertWindowManager.class, "instance");
        // An empty shown record, so the first alert counts as not yet shown.
        AppConfig.getInstance(app).setAlertWindowShowed("");
    }

    /**
     * The last attached bubble view whose context belongs to this application, or null when none
     * is attached.
     */
    private AlertWindowView bubble() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        AlertWindowView found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof AlertWindowView && view.getParent() != null
                    && view.getContext().getApplicationContext() == app) {
                found = (AlertWindowView) view;
            }
        }
        return found;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Twenty seconds of real time; each pass moves the main looper 500 ms forward and sleeps
        // 20 ms so other threads get real time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void bubbleShowsTheFirstAlertAndItsTapOpensIt() throws Exception {
        AlertWindowManager.getInstance().start();
        await(() -> bubble() != null);

        tap(bubble());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertWindowActivity.class.getName(), open.getComponent().getClassName());
        AlertWindowInfo info = open.getParcelableExtra("alert_window_info");
        assertEquals(1, info.type);
        // The tap stores the opened alert's resource id as the shown record, and the bubble is
        // taken away.
        assertEquals(info.resourceId, AppConfig.getInstance(app).getAlertWindowShowed());
        assertNull(bubble());

        // the next check brings the next alert, the cleaner
        await(() -> bubble() != null);
        tap(bubble());
        AlertWindowInfo next = shadowOf(app).getNextStartedActivity().getParcelableExtra("alert_window_info");
        assertEquals(47, next.type);
        assertTrue(AppConfig.getInstance(app).getAlertWindowShowed().endsWith("|clean"));
    }

    @Test
    public void nothingShowsWhileTheSettingIsOff() throws Exception {
        // The finally block turns the setting back on, since the config outlives this test.
        AppConfig.getInstance(app).setOpenAlertWindow(false);
        try {
            AlertWindowManager.getInstance().start();
            // Ten passes of one second of looper time, so the manager gets ten seconds of time in
            // which nothing may appear.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(20);
            }
            assertNull(bubble());
        } finally {
            AppConfig.getInstance(app).setOpenAlertWindow(true);
        }
    }
}
