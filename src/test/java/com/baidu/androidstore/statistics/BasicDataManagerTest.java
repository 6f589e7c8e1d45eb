/*
 * Tests that StartupInitializer's start records one "activation" and one "active" record for
 * today, sets an alarm that checks for upload, and that firing the alarm posts both records to the
 * basicdata endpoint. setUp clears the prefs, manager and initializer singletons, so the
 * activation and today flags start unset and the instances are rebuilt on this application.
 */
package com.baidu.androidstore.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.utils.StartupInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicDataManagerTest {

    /**
     * Action of the upload-check alarm's intent, used to find that alarm among all scheduled ones.
     */
    private static final String CHECK = "com.baidu.androidstore.CHECK_BASIC_DATA_UPLOAD";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestStatics.sign(app);
        TestStatics.clear(AppPrefs.class, "instance");
        TestStatics.clear(BasicDataManager.class, "instance");
        TestStatics.clear(StartupInitializer.class, "instance");
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries CHECK, or null when none is
     * set yet.
     */
    private ShadowAlarmManager.ScheduledAlarm checkAlarm() {
        ShadowAlarmManager shadow = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadow.getScheduledAlarms()) {
            if (alarm.operation != null
                    && CHECK.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private List<LocalServer.Seen> basicUploads() {
        List<LocalServer.Seen> found = new ArrayList<LocalServer.Seen>();
        synchronized (server.seen) {
            for (LocalServer.Seen seen : server.seen) {
                // Keeps only the basic-data uploads; other reports of the app may reach the same
                // server.
                if (seen.uri.endsWith("appstore_report_msg.cgi?type=basicdata&version=1")) {
                    found.add(seen);
                }
            }
        }
        return found;
    }

    @Test
    public void startupRecordsActivationAndTodaysActivityOnceAndUploadsThem() throws Exception {
        server.answer(200, "{\"retCode\":0}", false);
        StartupInitializer.getInstance(app).start();
        // Once written, the records are checked for upload eight seconds later by an alarm that
        // StatisticsReceiver receives.
        LocalServer.await(() -> checkAlarm() != null);
        // A second start before the upload; the exact counts below show that it added no second
        // activation or active record.
        StartupInitializer.getInstance(app).start();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(checkAlarm());
        LocalServer.await(() -> basicUploads().size() == 1);

        String body = basicUploads().get(0).body;
        assertTrue(body, body.contains("\"type\":\"activation\""));
        // With limit -1, split keeps trailing empty strings, so the number of pieces minus one is
        // the number of matches even when one ends the body. For example, splitting "a X b X" on X
        // gives three pieces, which means two matches.
        assertEquals(body, 1, body.split("\"type\":\"activation\"", -1).length - 1);
        assertEquals(body, 1, body.split("\"type\":\"active\"", -1).length - 1);
        // Both prefs flags are set, and these flags are what stop a later start from recording
        // again.
        assertTrue(AppPrefs.getInstance(app).hasActivation());
        assertTrue(AppPrefs.getInstance(app).hasActiveToday());
    }
}
