package com.baidu.androidstore.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.androidstore.http.LocalServer;

import com.baidu.androidstore.TestStatics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionDataManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestStatics.sign(RuntimeEnvironment.getApplication());
        TestStatics.renew(ActionDataManager.class, () -> ActionDataManager.getInstance(app));
        // Only the action uploads take the queued answers: the app's start-up requests (e.g. the
        // alert window's) would otherwise use up the failure a test queues for the upload.
        server = new LocalServer().only("appstore_report_msg.cgi?type=action");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records reach the "action" file on the writer's thread after a short throttle. */
    private void awaitWritten() throws Exception {
        LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return app.getFileStreamPath("action").length() > 0;
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The uploads of action counts the server got (other reports may reach it too). */
    private java.util.List<LocalServer.Seen> actionUploads() {
        java.util.List<LocalServer.Seen> found = new java.util.ArrayList<LocalServer.Seen>();
        synchronized (server.seen) {
            for (LocalServer.Seen seen : server.seen) {
                if (seen.uri.endsWith("appstore_report_msg.cgi?type=action&version=1")) {
                    found.add(seen);
                }
            }
        }
        return found;
    }

    /** The upload check of the action counts that is set, or null. */
    private ShadowAlarmManager.ScheduledAlarm checkAlarm() {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.operation != null && "com.baidu.androidstore.CHECK_ACTION_DATA_UPLOAD".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found = alarm;
            }
        }
        return found;
    }

    /** Milliseconds until that check, or -1 when none is set. */
    private long untilCheck() {
        ShadowAlarmManager.ScheduledAlarm alarm = checkAlarm();
        return alarm == null ? -1 : alarm.triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void countedActionsAreUploadedAndThenDropped() throws Exception {
        server.answer(200, "{\"retCode\":0}", false);
        ActionDataManager.putInt(app, 68131001);
        ActionDataManager.putInt(app, 68131001);
        ActionDataManager.setString(app, 68131002, "home");
        awaitWritten();

        ActionDataManager.getInstance(app).uploadActions();
        LocalServer.await(() -> actionUploads().size() == 1 && !app.getFileStreamPath("actionbak").exists());
        LocalServer.Seen seen = actionUploads().get(0);
        assertEquals("POST", seen.method);
        JSONArray actions = new JSONObject(seen.body).getJSONArray("action");
        String text = actions.toString();
        assertTrue(text, text.contains("68131001") && text.contains("home"));
        // The next check is the regular one, two hours on (set on the upload's thread after the drop).
        LocalServer.await(() -> untilCheck() > 3600000L);
    }

    @Test
    public void failedUploadKeepsTheDataAndRetriesSoonThroughTheReceiver() throws Exception {
        server.answer(500, "", false).answer(200, "{\"retCode\":0}", false);
        ActionDataManager.putInt(app, 68131003);
        awaitWritten();
        ActionDataManager.getInstance(app).uploadActions();
        LocalServer.await(() -> actionUploads().size() == 1);
        LocalServer.await(() -> untilCheck() > 0 && untilCheck() < 200000L);
        assertTrue(app.getFileStreamPath("actionbak").exists());

        // The retry alarm's broadcast reaches StatisticsReceiver, which uploads the kept data.
        alarms().fireAlarm(checkAlarm());
        LocalServer.await(() -> actionUploads().size() == 2 && !app.getFileStreamPath("actionbak").exists());
        assertTrue(actionUploads().get(1).body.contains("68131003"));
    }

    @Test
    public void nothingIsRecordedWhileTheUserSwitchIsOff() throws Exception {
        ActionDataManager manager = ActionDataManager.getInstance(app);
        manager.setEnabled(false);
        try {
            ActionDataManager.putInt(app, 68131004);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(1500);
            String recorded = TestStatics.recorded(app, "action");
            assertFalse(recorded, recorded.contains("68131004"));
        } finally {
            manager.setEnabled(true);
        }
    }
}
