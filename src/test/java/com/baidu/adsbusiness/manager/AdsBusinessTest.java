/*
 * Tests the ads tracking configuration under Robolectric against StoreServer, which startServers
 * launches once for the class. setUp waits out any pending config request, hands the ConfigPrefs
 * and AdsConfigManager instance fields to TestStatics.clear and empties the AdsBusiness-data
 * preferences, so each test starts with nothing stored. Results are read from those preferences,
 * the shadow alarm manager and the pings StoreServer records, with TestStatics.await waiting on
 * worker threads.
 */
package com.baidu.adsbusiness.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.baidu.adsbusiness.sdk.ImpressionUrlRequestService;
import com.baidu.adsbusiness.storage.ConfigPrefs;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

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
        TestStatics.await(20, () -> AdsConfigManager.getInstance(app).configRequest == null);
        TestStatics.clear(ConfigPrefs.class, "instance");
        TestStatics.clear(AdsConfigManager.class, "instance");
        // commit() writes synchronously, so the preferences are empty before the test body runs;
        // clearing after the wait keeps a late answer to the start's request out of this test.
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("AdsBusiness-data", Context.MODE_PRIVATE);
    }

    /**
     * Delivers the action to AdsBusinessReceiver and idles the main looper so the receiver runs
     * before this returns; work it hands to other threads is awaited by the caller.
     */
    private void refresh() {
        app.sendBroadcast(new Intent(REFRESH).setClass(app, AdsBusinessReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartFetchesTheTrackingConfigAndSetsTheDailyRefresh() throws Exception {
        // what StoreApplication's start calls: the config is asked for once, its answer stored
        AdsConfigManager.getInstance(app).scheduleConfigRequest();
        // first_request defaults to true, so the wait ends only once a stored answer has set it
        // false.
        TestStatics.await(20, () -> !prefs().getBoolean("first_request", true));
        assertEquals("http://adsbusiness.example/report/impression", prefs().getString("impression_url", null));
        assertEquals(app.getPackageName(), prefs().getString("product", null));
        assertFalse(prefs().getBoolean("not_change", true));
        boolean daily = false;
        // Other alarms may be scheduled as well; only one with the refresh action and a daily
        // interval sets daily.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            daily |= REFRESH.equals(intent.getAction()) && alarm.interval == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(daily);

        // the daily refresh sends the stored timestamp: the server answers that nothing changed
        refresh();
        // Here the default is false, so the wait passes only when the refresh's answer stores
        // true.
        TestStatics.await(20, () -> prefs().getBoolean("not_change", false));
    }

    @Test
    public void withoutAnAnswerTheBundledAddressesAreUsed() throws Exception {
        // Set before refresh() so its config request runs with this property; the finally restarts
        // StoreServer even when the wait times out.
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
        // the user scrolls the home screen's first tab to a sponsored app's card, then turns to the next tab
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        ViewPager tabs = (ViewPager) home.findViewById(HomeKit.id("tab_viewpager"));
        assertTrue(HomeKit.idleUntil(15, () -> !HomeKit.find(tabs, AppCardView.class).isEmpty()));
        ScrollLoadMoreStatisListView list = HomeKit.find(tabs, ScrollLoadMoreStatisListView.class).get(0);
        // Scans from the top for the first AppCard whose app has flags equal to 2; the loop has no
        // bound, so the first page must hold such a card.
        int offer = 0;
        while (!(list.getAdapter().getItem(offer) instanceof AppCard)
                || ((AppCard) list.getAdapter().getItem(offer)).getApp() == null
                || ((AppCard) list.getAdapter().getItem(offer)).getApp().getFlags() != 2) {
            offer++;
        }
        String impression = ((AppCard) list.getAdapter().getItem(offer)).getApp().getImpressionUrl();
        list.setSelection(offer);
        HomeKit.idle(1);
        // what the list reports when it comes to rest
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        HomeKit.idle(1);
        tabs.setCurrentItem(1);
        // Skips other started services in queue order; intent ends as null if
        // ImpressionUrlRequestService was never started.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !ImpressionUrlRequestService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(intent);
        // Robolectric does not run started services by itself, so the service is built with the
        // captured intent and startCommand sends the pings.
        Robolectric.buildService(ImpressionUrlRequestService.class, intent).create().startCommand(0, 1);
        // Pings are matched by path, which is the impression URL with the server's prefix cut off.
        TestStatics.await(20, () -> StoreServer.family(AdsFamily.class).pings()
                .contains(impression.substring("http://adsbusiness.example".length())));
    }
}
