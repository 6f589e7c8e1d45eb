package com.baidu.androidstore.ads.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;
import com.baidu.androidstore.ads.popupwindow.popup.LightupScreenActivity;
import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.ads.popupwindow.task.PolicyTask;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {

    /** The policies' reply (store_offer_scene), as PolicyTask reads it. */
    private static final String POLICIES = "{\"retCode\":0,\"upper_limit\":3,\"data\":["
            + "{\"id\":4,\"event\":\"lightup_screen\",\"state\":1,\"interval\":7200000,\"lurk\":259200000},"
            + "{\"id\":5,\"event\":\"ad_notif\",\"state\":1,\"interval\":43200000,\"lurk\":259200000}]}";
    /** One offer of the offer list, shown in the notification (16) and light-up (8) popups. */
    private static final String OFFER = "{\"docid\":\"10001\",\"packageid\":\"10001\","
            + "\"package\":\"com.example.pocketnotes\",\"name\":\"Pocket Notes\",\"man_brief\":\"Notes in a tap\","
            + "\"versioncode\":22,\"size\":651382,\"scene\":24,"
            + "\"download_inner\":\"http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PopupWindowService> service;

    @BeforeClass
    public static void startServers() {
        StoreServer.start();
    }

    @Before
    public void setUp() throws Exception {
        HttpTaskManager.getInstance().initContext(app);
        TestStatics.clear(PopupConfig.class, "instance");
        // an installed app has its signing certificate (the start's upgrade check reads it)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x00})};
        // the popup service as the unlock (USER_PRESENT) starts it
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setClass(app, PopupWindowReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!PopupWindowService.class.getName().equals(start.getComponent().getClassName()));
        service = Robolectric.buildService(PopupWindowService.class, start).create().startCommand(0, 1);
        // its fetch goes to https hosts the replacement can't answer: the answers are handed over
        // as the fetch would
        PolicyTask policies = new PolicyTask(app) {
            {
                parseResult(POLICIES, false);
            }
        };
        PopupWindowService.getPopupManager().applyPolicies(policies.getPolicies());
        OfferOv offer = new OfferOv();
        offer.parseJson(new JSONObject(OFFER));
        List<OfferOv> offers = new ArrayList<>();
        offers.add(offer);
        PopupWindowService.getPopupManager().loadOffers(offers);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, PopupWindowReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationAdIsShownAndItsInstallDownloadsTheApp() throws Exception {
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        await(() -> shadowOf(notifications()).getNotification(619991) != null);
        assertEquals(1, PopupConfig.getInstance(app).getPopupTimes());

        // the notification's install button
        Intent install = new Intent("com.baidu.androidstore.ACTION_NOTIF_PUSH_INSTALL").setClass(app, PopupWindowReceiver.class);
        install.putExtra("key_offerov", (AppInfoOv) PopupWindowService.getPopupManager().getOffer(PopupType.NOTIFICATION));
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(619991));
        await(() -> {
            for (AppDownloadTask task : AppDownloadManager.getInstance(app).getDownloadingTasks().values()) {
                if ("com.example.pocketnotes".equals(task.getPackageName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void dailyCapHoldsTheAdsUntilTheCounterIsReset() throws Exception {
        PopupConfig.getInstance(app).setPopupTimes(3);
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(619991));

        broadcast("com.baidu.androidstore.ACTION_TIME_UP_CLEAR_POPUPTIMES");
        assertEquals(0, PopupConfig.getInstance(app).getPopupTimes());
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION");
        await(() -> shadowOf(notifications()).getNotification(619991) != null);
    }

    @Test
    public void lightupAdOpensOnlyWhileTheScreenIsOff() throws Exception {
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        assertNull(shadowOf(app).getNextStartedActivity());

        // the service hears the screen go off (reported after 5 s)
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        broadcast("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(LightupScreenActivity.class.getName(), shown.getComponent().getClassName());
        AppInfoOv offer = shown.getParcelableExtra(LightupScreenActivity.OFFER_EXTRA);
        assertEquals("com.example.pocketnotes", offer.getPackageName());
        assertTrue(PopupConfig.getInstance(app).getLastAdLightupScreenTime() > 0);
    }
}
