/*
 * Checks StoreApplication's startup under Robolectric: the screen metrics it fills into AppConfig,
 * the crash handler it installs, the services its startup queue starts, the re-enabling of a
 * disabled receiver, and how AppStore's queue holds SyncTask work between start() and stop().
 * Startup work runs partly on the main looper and partly on the DAO executor. So the tests advance
 * the looper with idleFor and then call drainExecutor, letting queued executor work finish before
 * they assert.
 */
package com.baidu.androidstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.androidstore.cache.userinfo.BaseDao;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.service.StoreService;
import com.baidu.androidstore.startup.CrashHandler;
import com.baidu.androidstore.startup.task.BaseTask;
import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.statistics.StatisticsReceiver;
import com.baidu.androidstore.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoreApplicationTest {

    /** Waits until the startup executor (the DAO thread) has run what was queued before. */
    private static void drainExecutor() throws InterruptedException {
        // Because the executor runs its queue in order, the latch opens only after earlier tasks
        // finish; no countdown within ten seconds fails the test.
        final CountDownLatch latch = new CountDownLatch(1);
        BaseDao.executeSafely(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startFillsScreenMetricsInstallsCrashHandlerAndStartsServices() throws Exception {
        StoreApplication app = (StoreApplication) RuntimeEnvironment.getApplication();
        assertSame(app, StoreApplication.getAppContext());
        // 360dp at xhdpi is 720 px: width bucket 12; 320 dpi is image bucket 2, +10 in landscape.
        assertEquals(720, AppConfig.startIndex);
        assertEquals(12, AppConfig.pageSize);
        assertEquals(12, AppConfig.pageIndex);
        assertEquals(2f, AppConfig.scrollX, 0.01f);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Signing here, before the looper is idled, gives a signing certificate to any startup
        // task that reads one during the idle.
        TestStatics.sign(app);

        // Both services start from the startup queue after the device level's delay (500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drainExecutor();
        Set<String> started = new HashSet<String>();
        Intent intent;
        // Collects every started service into a set, so order does not matter and other services
        // may appear too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(DownloadService.class.getName()));
        assertTrue(started.toString(), started.contains(StoreService.class.getName()));
    }

    @Test
    public void disabledReceiversAreEnabledAgain() {
        StoreApplication app = (StoreApplication) RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, StatisticsReceiver.class);
        // Disabling first means an enabled state afterwards can only come from
        // disableUnusedReceivers.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        app.disableUnusedReceivers();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void pausedQueueHoldsSyncTasksUntilResumed() throws Exception {
        TestStatics.sign(RuntimeEnvironment.getApplication());
        final CountDownLatch sync = new CountDownLatch(1);
        final CountDownLatch plain = new CountDownLatch(1);
        AppStore.start();
        AppStore.postTask(new SyncTask("sync") {
            @Override
            public void execute() {
                sync.countDown();
            }
        });
        AppStore.postTask(new BaseTask("plain") {
            @Override
            public void execute() {
                plain.countDown();
            }
        });
        // One idle runs the plain task; the four later rounds of 300 ms idling and draining give
        // the SyncTask about 1.2 s, and a count still at 1 shows it was held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drainExecutor();
        }
        assertEquals(1, sync.getCount());

        AppStore.stop();
        // After stop() the loop idles and drains for up to 20 rounds, about 6 s of looper time,
        // and leaves early once the SyncTask has counted down.
        for (int i = 0; i < 20 && sync.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drainExecutor();
        }
        assertEquals(0, sync.getCount());
    }
}
