/*
 * Drives the popup ad service through the broadcasts that start and trigger it, against a local
 * StoreServer. setUp sends the unlock broadcast to PopupWindowReceiver, builds the service from
 * the very start intent the receiver issued and waits until a notification offer has been fetched;
 * tearDown destroys the service and clears PopupConfig's singleton. installedDaysAgo moves the
 * stored first-start time back past the quiet period. The tests check the notification ad and its
 * install button, the daily cap and the alarm that resets it, and that the lightup ad needs the
 * screen off.
 */
package com.baidu.androidstore.ads.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.ads.popupwindow.popup.LightupScreenActivity;
import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.ads.popupwindow.task.OfferTask;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can destroy the service each test created.
     */
    private ServiceController<PopupWindowService> service;

    @BeforeClass
    public static void startServers() {
        StoreServer.start();
    }

    @Before
    public void setUp() throws Exception {
        HttpTaskManager.getInstance().initContext(app);
        // an installed app has its signing certificate (the start's upgrade check reads it)
        TestStatics.sign(app);
        // the popup service as the unlock (USER_PRESENT) starts it
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setClass(app, PopupWindowReceiver.class));
        // Idling lets the receiver's onReceive run, which records the service start checked next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        // Any other services started on the way are skipped until the popup service's intent comes
        // up.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!PopupWindowService.class.getName().equals(start.getComponent().getClassName()));
        // Built with the receiver's own intent, so onStartCommand sees the same action and extras;
        // startId is 1.
        service = Robolectric.buildService(PopupWindowService.class, start).create().startCommand(0, 1);
        // the start asks it to fetch now: the policies, then the offers
        TestStatics.await(20, () -> PopupWindowService.getPopupManager().getOffer(PopupType.NOTIFICATION) != null);
    }

    @After
    public void tearDown() {
        // Destroyed before PopupConfig is cleared, while the service can still reach its config.
        service.destroy();
        // the next test's app start builds it again for its own application
        TestStatics.clear(PopupConfig.class, "instance");
    }

    /** The app's start began the quiet period (3 days by the server's policies) at install. */
    private void installedDaysAgo(int days) {
        // For days = 3 the product days * 24 * 3600 is the int 259200, and the 1000L turns it into
        // the long 259,200,000 ms moved back.
        PopupConfig config = PopupConfig.getInstance(app);
        config.setFirstStartWorkTime(config.getFirstStartWorkTime() - days * 24 * 3600 * 1000L);
    }

    /**
     * Explicit broadcast to the receiver, then an idle so onReceive has run before the caller
     * asserts anything.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, PopupWindowReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up on each call through the application's system services.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationAdIsShownAndItsInstallDownloadsTheApp() throws Exception {
        installedDaysAgo(3);
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        TestStatics.await(20, () -> shadowOf(notifications()).getNotification(619991) != null);
        // One ad shown counts one popup toward the daily cap.
        assertEquals(1, PopupConfig.getInstance(app).getPopupTimes());

        // the notification's install button, under the app it names
        View ad = shadowOf(notifications()).getNotification(619991).contentView.apply(app, null);
        String shown = ((TextView) ad.findViewById(R.id.text)).getText().toString();
        ad.findViewById(R.id.btn_app_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking install also removes the ad notification.
        assertNull(shadowOf(notifications()).getNotification(619991));
        // Matches by the name the notification showed, since the offer's package is not known
        // here.
        TestStatics.await(20, () -> {
            for (AppDownloadTask task : AppDownloadManager.getInstance(app).getDownloadingTasks().values()) {
                if (shown.equals(task.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void dailyCapHoldsTheAdsUntilTheCounterIsReset() throws Exception {
        installedDaysAgo(3);
        // With the counter already at 3 the show request must produce no notification.
        PopupConfig.getInstance(app).setPopupTimes(3);
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        // The sleep plus idle give the app's threads time to act before absence is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(619991));

        // the daily alarm the app's start set
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the alarm whose pending intent carries the clear action is fired; others scheduled
        // at start are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.baidu.androidstore.ACTION_TIME_UP_CLEAR_POPUPTIMES".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The counter is back to 0, so the next request is allowed.
        assertEquals(0, PopupConfig.getInstance(app).getPopupTimes());
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        TestStatics.await(20, () -> shadowOf(notifications()).getNotification(619991) != null);
    }

    @Test
    public void lightupAdOpensOnlyWhileTheScreenIsOffAfterTheQuietPeriod() throws Exception {
        // the service hears the screen go off (reported after 5 s); right after install the
        // quiet period holds the ad
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Six seconds of looper time run past the delay, so the screen-off report has been
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        // The quiet period holds the ad even with the screen off.
        assertNull(shadowOf(app).getNextStartedActivity());

        installedDaysAgo(3);
        // Implicit broadcast, like the system's own, so registered listeners get it; the screen
        // counts as on again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        // The quiet period has passed but the screen is on, so nothing opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(LightupScreenActivity.class.getName(), shown.getComponent().getClassName());
        // The offer the activity was started with.
        AppInfoOv offer = shown.getParcelableExtra(LightupScreenActivity.OFFER_EXTRA);
        // one of the offers the server gave
        OfferTask offers = new OfferTask(app);
        // executeBlocking runs on its own thread, joined for at most 20 s, keeping the main thread
        // free.
        Thread fetch = new Thread(() -> HttpTaskManager.getInstance().executeBlocking(offers));
        fetch.start();
        fetch.join(20000);
        // The shown offer's package must be among those the server gives.
        assertTrue(offers.getOffers().stream().anyMatch(o -> o.getPackageName().equals(offer.getPackageName())));
        // A show records its time.
        assertTrue(PopupConfig.getInstance(app).getLastAdLightupScreenTime() > 0);
    }
}
