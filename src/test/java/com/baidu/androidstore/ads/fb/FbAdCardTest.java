/*
 * Checks through Robolectric that the home screen's card lists get Facebook ad cards from a local
 * StoreServer, started once for the class. Before each test the HTTP task manager is pointed at
 * that test's application and AdsManager.destroy() is called. Helpers find the first ListView in a
 * view tree, unwrap a header-wrapping adapter and find AdsCardData items in it; TestStatics.await
 * runs the main looper while the app's threads fetch. The tests cover where an ad lands and its
 * click log, the setting that turns ads off, and the notification ad.
 */
package com.baidu.androidstore.ads.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.cards.AdsCardData;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FbAdCardTest {

    /**
     * JUnit builds a new instance for each test method, so this is always the running test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static and run once for the whole class, before any test method.
     */
    @BeforeClass
    public static void startServers() {
        StoreServer.start();
    }

    @Before
    public void setUp() {
        // The task manager is a static singleton, so it is pointed again at this test's
        // application.
        HttpTaskManager.getInstance().initContext(app);
        AdsManager.getInstance().destroy();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none; a
     * ListView's own children are never searched.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A ListView with headers or footers wraps its adapter, and the wrapper's positions count the
     * headers; unwrapping makes a position index the card data itself. A list with no adapter
     * yields null, which adPosition and adCount accept.
     */
    private static Adapter cards(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Index of the first ad card, or -1 when there is none or the adapter is null.
     */
    private static int adPosition(Adapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AdsCardData) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every ad card, so a duplicated ad shows up as 2 where adPosition would still report
     * only the first.
     */
    private static int adCount(Adapter adapter) {
        int count = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            count += adapter.getItem(i) instanceof AdsCardData ? 1 : 0;
        }
        return count;
    }

    /**
     * commitNow attaches the fragment at once, so its getView() is ready when this returns;
     * tab_list_id picks the list, such as 44975.
     */
    private HomeCardListFragment showTab(int tabListId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeCardListFragment fragment = new HomeCardListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_list_id", tabListId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void homeTabGetsTheStandInAdAsACardAtItsPlacement() throws Exception {
        // the client config that the start reads switches the Facebook ads on
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        // The first ListView under the pager is the one searched.
        final ListView list = findList(home.findViewById(R.id.tab_viewpager));
        TestStatics.await(30, () -> adPosition(cards(list)) >= 0);
        // the placement of home_list_44974 puts the ad after the second card
        assertEquals(2, adPosition(cards(list)));
        // Kept so the click log below can be matched against its tracking id.
        Offer offer = ((AdsCardData) cards(list).getItem(2)).adsInfo;
        assertEquals("Stand-in ad", offer.getTitle());
        // shown once: the offers of the event are dropped
        assertTrue(!PlacementRegistry.placementAds.containsKey("home_list_44974"));

        // With a null convertView the adapter builds a new row, whose click is then performed
        // directly.
        View card = cards(list).getView(2, null, list);
        assertEquals("Stand-in ad", ((TextView) card.findViewById(R.id.tv_ad_title)).getText().toString());
        // Clearing the log first means only lines written by this click can match.
        ShadowLog.clear();
        card.performClick();
        assertTrue(ShadowLog.getLogs().toString().contains("click " + offer.getTrackingId()));

        // each tab's page loads the ads again; DISCOVER, dropped and made again, shows one ad card
        com.baidu.androidstore.ui.fragment.BaseFragment page = null;
        // After the loop page holds DISCOVER's fragment, the last tab opened.
        for (String tab : new String[] {"APPS", "GAMES", "EXCLUSIVE", "DISCOVER"}) {
            page = HomeKit.openTab(home, tab);
            HomeKit.idle(3);
        }
        // its ad comes after an answer of the server, on the app's worker threads
        final ListView discover = findList(page.getView());
        TestStatics.await(30, () -> adCount(cards(discover)) > 0);
        // Waiting for more than zero and then asserting exactly one catches a second ad card added
        // for the same page.
        assertEquals(1, adCount(cards(discover)));
    }

    @Test
    public void noAdsWhileTheFacebookAdSettingIsOff() throws Exception {
        // Turned off before the fragment exists, so its first load already sees the setting.
        AppConfig.getInstance(app).setOpenFbAd(false);
        HomeCardListFragment fragment = showTab(44975);
        final ListView list = findList(fragment.getView());
        // More than two cards means the list had room for an ad at position 2.
        TestStatics.await(30, () -> cards(list) != null && cards(list).getCount() > 2);
        // The short sleep and idle let any late posts from the worker threads land before absence
        // is asserted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, adPosition(cards(list)));
        // Besides no card, no placement was registered at all.
        assertTrue(PlacementRegistry.placements.isEmpty());
    }

    @Test
    public void notificationAlarmShowsAnAdWhoseTapClicksIt() throws Exception {
        AppConfig.getInstance(app).setOpenFbAd(true);
        AdsManager.getInstance().loadAds();
        // The notification is only asked for once its placement has been loaded.
        TestStatics.await(30, () -> PlacementRegistry.placements.containsKey("notification"));
        // setClass makes the broadcast explicit, so it goes to AdsReceiver directly.
        app.sendBroadcast(new Intent("com.baidu.androidstore.ads.fb.notification.show").setClass(app, AdsReceiver.class));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        TestStatics.await(30, () -> shadowOf(nm).getNotification(619993) != null);
        ShadowLog.clear();
        // Sending the content intent does what a tap on the notification would.
        shadowOf(nm).getNotification(619993).contentIntent.send();
        TestStatics.await(30, () -> ShadowLog.getLogs().toString().contains("click notification_0_"));
    }
}
