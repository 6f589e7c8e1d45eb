/*
 * Drives a push message through the app under Robolectric. A JSON string is broadcast to the test
 * receiver, and the PushHandlerService it starts is built and run by hand. The test then watches
 * the notification manager, the queue's file and the reports gathered by the StoreServer's push
 * family. Before each test the notify reporter, tips-dot config and message queue are reset, the
 * queue file is deleted and the notification checks are switched off; tearDown restores that
 * switch. Most results land on other threads, so the tests poll with TestStatics.await instead of
 * asserting at once.
 */
package com.baidu.androidstore.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.settings.NotificationControl;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import storeserver.PushFamily;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    /**
     * Keeps the NotificationControl.enabled value found before the test, so tearDown can give this
     * process-wide switch back to later tests.
     */
    private boolean screenCheck;

    /**
     * The server is started once for the class, so reports from earlier tests can still be
     * present; each test therefore checks reports under its own message ids.
     */
    @BeforeClass
    public static void startServers() {
        StoreServer.start();
    }

    @Before
    public void setUp() throws Exception {
        HttpTaskManager.getInstance().initContext(app);
        // Clearing the cached instances makes the code under test build them again against this
        // test's application.
        TestStatics.clear(NotifyActionReporter.class, "instance");
        TestStatics.clear(TipsDotConfig.class, "instance");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The queue is a process-wide singleton built off the main thread: it is emptied and given
        // this test's application.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushMessageQueue.getInstance().release();
                PushMessageQueue.getInstance().context = app;
            }
        });
        // join holds setUp until the queue has been reset, so no message can be sent to a queue
        // that still holds another test's state.
        thread.start();
        thread.join();
        // Deleting the persisted queue matters to the screen-off test, which takes this file's
        // appearance as the sign that its own message was queued.
        app.deleteFile("push_msg_queue");
        // the remote switch of the notification checks (screen check, notification block) is off,
        // as before the client config is read
        screenCheck = NotificationControl.enabled;
        // Keeps the screen and block checks from deciding whether a push is shown.
        NotificationControl.enabled = false;
    }

    @After
    public void tearDown() {
        NotificationControl.enabled = screenCheck;
    }

    /**
     * Builds a push with fixed web-page content; lazyTime and expiresTime are written as given,
     * e.g. push(7001, 3, -1, 0) yields "msgId":7001,"msgType":3,"lazyTime":-1,"expiresTime":0.
     */
    private static String push(int msgId, int msgType, long lazyTime, long expiresTime) {
        return "{\"msgId\":" + msgId + ",\"msgType\":" + msgType + ",\"lazyTime\":" + lazyTime
                + ",\"expiresTime\":" + expiresTime + ",\"msgContent\":{\"title\":\"Spring sale\","
                + "\"content\":\"Top apps this week\",\"web_url\":\"http://store.example/sale\","
                + "\"web_title\":\"Sale\"}}";
    }

    /** A push as the test receiver hands it on: the receiver starts PushHandlerService with it. */
    private void receive(String message) {
        // Idling the main looper delivers the broadcast. Robolectric only records the startService
        // call that follows, so the test checks the target class and runs the service itself with
        // flags 0 and start id 1.
        app.sendBroadcast(new Intent().setClass(app, MoboPushTestReceiver.class).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushHandlerService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PushHandlerService.class, start).create().startCommand(0, 1);
    }

    /** The push notification (NotificationHelper posts every push under one id). */
    private Notification shown() {
        // The id is used as it stands; a null result means nothing has been posted under it, which
        // the tests read as "not shown".
        return shadowOf(notifications).getNotification(436345);
    }

    @Test
    public void receivedWebPushIsShownAndReported() throws Exception {
        receive(push(7001, 3, -1, 0));
        TestStatics.await(20, () -> shown() != null);
        // The saved Intent of the notification's PendingIntent is what a tap would start.
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://store.example/sale", open.getStringExtra("web_url"));
        // reported received (5), then shown (1)
        TestStatics.await(20, () -> StoreServer.family(PushFamily.class).reports().contains("7001:5")
                && StoreServer.family(PushFamily.class).reports().contains("7001:1"));
    }

    @Test
    public void whileTheScreenIsOffTheMessageWaitsForTheScreenToComeOn() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the screen reported off, the handled message is written to the queue file instead
        // of being shown.
        shadowOf(power).turnScreenOn(false);
        receive(push(7002, 3, 0, 0));
        TestStatics.await(20, () -> app.getFileStreamPath("push_msg_queue").exists());
        assertNull(shown());

        shadowOf(power).turnScreenOn(true);
        // The screen-on broadcast makes the queue hand its message back to PushHandlerService,
        // whose start the test again runs by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // the queue hands the message to PushHandlerService, which rewrites the file, then shows it
        Intent handle = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushHandlerService.class, handle).create().startCommand(0, 1);
        TestStatics.await(20, () -> shown() != null);
        // After the message is shown, the file is gone.
        assertFalse(app.getFileStreamPath("push_msg_queue").exists());
    }

    @Test
    public void expiredAndUnknownMessagesAreDropped() throws Exception {
        // An expiry one second in the past: the received report is still expected, but no
        // notification.
        receive(push(7003, 3, -1, System.currentTimeMillis() - 1000));
        // Unknown type 42 is dropped before even the received report.
        receive(push(7004, 42, -1, 0));
        TestStatics.await(20, () -> StoreServer.family(PushFamily.class).reports().contains("7003:5"));
        // The pause and the looper idle give any late posting time to appear before absence is
        // asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        assertFalse(StoreServer.family(PushFamily.class).reports().contains("7004:5"));
    }

    @Test
    public void settingsPushSwitchesStatisticsUploadOff() throws Exception {
        // A renewed manager keeps flags set by other tests from affecting this one.
        TestStatics.renew(ActionDataManager.class, () -> ActionDataManager.getInstance(app));
        ActionDataManager stats = ActionDataManager.getInstance(app);
        stats.setEnabled(true);
        stats.setUploadEnabled(true);
        // A type 4 settings push; although upload was enabled just before, canUpload must turn
        // false once it is handled.
        receive("{\"msgId\":7005,\"msgType\":4,\"msgContent\":{\"allow_send_statistics\":1}}");
        TestStatics.await(20, () -> !stats.canUpload());
    }

    @Test
    public void boundDeviceTakesTheServersTagsButNotItsSystemTags() throws Exception {
        TestStatics.clear(PushTagManager.class, "instance");
        AppConfig config = AppConfig.getInstance(app);
        // Empty tags make the contains checks see only what this bind brings in.
        config.setExtPushTags("");
        // what the push service's bind result does
        new BaiduPushMessageReceiver().onBind(app, 0, "app1", "user1", "channel1", "r1");
        assertTrue(config.hasBindPush());
        assertEquals("user1", config.getBindPushUserId());
        // Tags arrive asynchronously; the server's "apps_" and "discover_" tags are kept, while
        // any "country_" tag is left out.
        TestStatics.await(20, () -> config.getExtPushTags().contains("apps_44975"));
        assertTrue(config.getExtPushTags().contains("discover_44974"));
        assertFalse(config.getExtPushTags().contains("country_"));
    }
}
