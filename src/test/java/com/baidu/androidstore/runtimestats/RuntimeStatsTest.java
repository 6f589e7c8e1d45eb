/*
 * Starts runtime stats against a renewed ActionDataManager and checks that the collected JSON has
 * an http entry and at least three keys. It then performs the stats, checks that the collector is
 * no longer initialised, and polls the recorded action data for the action id.
 */
package com.baidu.androidstore.runtimestats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.statistics.ActionDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStatsTest {

    @Test
    public void statsAreCollectedIntoOneJsonActionAndTheCollectorIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A renewed manager keeps state left by other tests out of the recorded actions.
        TestStatics.renew(ActionDataManager.class, () -> ActionDataManager.getInstance(app));
        HttpTaskManager.getInstance().initContext(app);
        StatsInitializer.initStats();
        RuntimeStats stats = RuntimeStats.getInstance();
        String json = stats.collectStats();
        JSONObject object = new JSONObject(json);
        assertTrue(json, object.has("http"));
        assertTrue(json, object.length() >= 3);

        stats.performStats(app, true);
        // Idling the main looper runs the work performStats posted, after which the collector must
        // report itself uninitialised.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stats.isInitialized());
        // The JSON is recorded under action id 68131230 for the next upload.
        long end = System.currentTimeMillis() + 10000;
        String recorded = "";
        // The record can land after performStats returns, so the loop rereads it every 100 ms for
        // up to ten seconds.
        while (System.currentTimeMillis() < end && !recorded.contains("68131230")) {
            Thread.sleep(100);
            recorded = TestStatics.recorded(app, "action");
        }
        assertTrue(recorded, recorded.contains("68131230"));
    }
}
