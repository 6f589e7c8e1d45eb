package com.baidu.adsbusiness.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.adsbusiness.sdk.ImpressionUrlRequestService;
import com.baidu.adsbusiness.storage.ConfigPrefs;
import com.baidu.androidstore.TestStatics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

import storeserver.AdsFamily;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AdsBusinessTest {

    private static final String REFRESH = "com.baidu.adsbusiness.ACTION_TIME_UP_REQUEST_REPORT_CONFIG";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() {
        StoreServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // lets the request of the application's start (if it was sent for this application) end
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TestStatics.clear(ConfigPrefs.class, "instance");
        TestStatics.clear(AdsConfigManager.class, "instance");
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("AdsBusiness-data", Context.MODE_PRIVATE);
    }

    private void refresh() {
        app.sendBroadcast(new Intent(REFRESH).setClass(app, AdsBusinessReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartFetchesTheTrackingConfigAndSetsTheDailyRefresh() throws Exception {
        // what StoreApplication's start calls: the config is asked for once, its answer stored
        AdsConfigManager.getInstance(app).scheduleConfigRequest();
        TestStatics.await(20, () -> !prefs().getBoolean("first_request", true));
        assertEquals("http://adsbusiness.example/report/impression", prefs().getString("impression_url", null));
        assertEquals(app.getPackageName(), prefs().getString("product", null));
        assertFalse(prefs().getBoolean("not_change", true));
        boolean daily = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            daily |= REFRESH.equals(intent.getAction()) && alarm.interval == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(daily);

        // the daily refresh sends the stored timestamp: the server answers that nothing changed
        refresh();
        TestStatics.await(20, () -> prefs().getBoolean("not_change", false));
    }

    @Test
    public void withoutAnAnswerTheBundledAddressesAreUsed() throws Exception {
        System.setProperty("http.proxyPort", "1");
        try {
            refresh();
            TestStatics.await(20, () -> prefs().contains("click_url"));
        } finally {
            StoreServer.start();
        }
        assertEquals("http://adsbusiness.example/report/click", prefs().getString("click_url", null));
        assertFalse(prefs().contains("timestamp"));
    }

    @Test
    public void impressionServicePingsEachAddress() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://adsbusiness.example/report/impression?offer=11");
        urls.add(null);
        urls.add("http://adsbusiness.example/report/impression?offer=12");
        Intent intent = new Intent(app, ImpressionUrlRequestService.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ImpressionList", urls);
        intent.putExtras(bundle);
        Robolectric.buildService(ImpressionUrlRequestService.class, intent).create().startCommand(0, 1);
        TestStatics.await(20, () -> StoreServer.family(AdsFamily.class).pings().contains("/report/impression?offer=12"));
        assertTrue(StoreServer.family(AdsFamily.class).pings().contains("/report/impression?offer=11"));
    }
}
