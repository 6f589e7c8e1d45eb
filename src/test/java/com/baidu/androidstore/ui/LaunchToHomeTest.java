/*
 * Robolectric tests that drive LauncherActivity and MainActivity against the store answers set up
 * through HomeKit. Because the answers arrive asynchronously, the tests poll with
 * HomeKit.idleUntil. setUp calls HomeKit.prepare before every test. A test that needs a particular
 * must-have popup flag sets it through AppConfig before building the launcher, so the launcher's
 * setup already sees it. mustHaveNames and tabNames turn the popup grid and the tab strip into
 * string lists that can be compared with expected values.
 */
package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.ui.PointsToast;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.HorizontalNavView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import storeserver.AccountFamily;

/**
 * Jobs 1 and 2: the launcher shows the splash, on a first start the must-have popup with the
 * server's must-have apps, and goes on to the home screen, whose tabs come from /Guid/GetGuidTab;
 * the community tab. A logged-in user's first start on a phone reports the phone and shows the
 * points it earned.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchToHomeTest {

    @Before
    public void setUp() {
        // Runs before each test; some tests call prepare again to get the Application they pass to
        // AppConfig.
        HomeKit.prepare();
    }

    @Test
    public void firstStartShowsTheMustHavePopupThenHome() throws Exception {
        // a first start: the popup has not been shown yet
        AppConfig.getInstance(HomeKit.prepare()).putBoolean("show_must_have_popup", false);
        // With the flag stored as false the popup counts as not yet shown, so this launcher should
        // stop on the popup instead of going straight on.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        GridView[] grid = new GridView[1];
        // The grid is kept in a one-slot array because a lambda can only capture effectively final
        // locals. The poll succeeds once the grid exists and its adapter holds at least one app,
        // within the limit of 20 passed to idleUntil.
        boolean shown = HomeKit.idleUntil(20, () -> {
            grid[0] = launcher.findViewById(HomeKit.id("must_have_apps"));
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
        });
        // If the poll times out, the message carries the view tree, the popup flag, the next
        // started activity and the fragments, to show where the launcher stopped.
        assertTrue(HomeKit.dump(launcher.getWindow().getDecorView()) + " shownFlag="
                + AppConfig.getInstance(launcher).isShowMustHavePopup() + " next="
                + shadowOf(launcher).peekNextStartedActivity() + " frags="
                + launcher.getSupportFragmentManager().getFragments(), shown);
        // the nine most downloaded apps of the catalogue's first group, none installed yet
        assertEquals(9, grid[0].getAdapter().getCount());
        TextView title = launcher.findViewById(HomeKit.id("must_have_title"));
        assertEquals("Must-have", title.getText().toString());
        // The first step's names are kept so the second step can be checked against them.
        List<String> first = mustHaveNames(grid[0]);
        // the second step: the popup list's games, none of them in the first step
        launcher.findViewById(HomeKit.id("bottom_btn")).performClick();
        // The title changing to the games title marks that the grid now holds the second step's
        // apps.
        assertTrue(HomeKit.idleUntil(20, () -> "Must-have games".equals(title.getText().toString())));
        List<String> second = mustHaveNames(grid[0]);
        assertEquals(3, second.size());
        // retainAll keeps only the names found in both steps. An empty result therefore means none
        // of the three games repeats any of the first nine apps.
        second.retainAll(first);
        assertEquals(List.of(), second);

        launcher.findViewById(HomeKit.id("btn_close")).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, whereas
        // peekNextStartedActivity in the failure message above leaves it there.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Closing the popup must store the flag so that the next launch skips the popup;
        // laterStartsGoStraightHome depends on this.
        assertTrue(AppConfig.getInstance(launcher).isShowMustHavePopup());
    }

    private static List<String> mustHaveNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((com.baidu.androidstore.ui.fragment.AppInfoItem) grid.getAdapter().getItem(i)).appInfo.getName());
        }
        return names;
    }

    @Test
    public void laterStartsGoStraightHome() throws Exception {
        AppConfig.getInstance(HomeKit.prepare()).markMustHavePopupShown();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The poll uses peek so that the intent stays queued for the get call that follows.
        assertTrue(HomeKit.idleUntil(20, () -> shadowOf(launcher).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HomeKit.visible(launcher.findViewById(HomeKit.id("must_have_apps"))));
        // nothing stored: the offline picture, without Skip
        assertFalse(HomeKit.visible(launcher.findViewById(HomeKit.id("ac_screen_skip_btn"))));
    }

    @Test
    public void theServedSplashShowsOnTheNextLaunch() throws Exception {
        android.app.Application app = HomeKit.prepare();
        // External storage is reported as mounted before the first launch, because the fetched
        // splash and its picture must be kept for the next launch.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppConfig.getInstance(app).markMustHavePopupShown();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // the launch fetches the splash of list 44125 and keeps it with its picture for the next one
        assertTrue(HomeKit.idleUntil(20, () -> !com.baidu.androidstore.config.SplashPrefs.getInstance(app)
                .getActiveSplash().isEmpty()));
        // A second launcher, built once a stored splash exists, shows Skip, unlike the case
        // without a splash in laterStartsGoStraightHome.
        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(HomeKit.visible(next.findViewById(HomeKit.id("ac_screen_skip_btn"))));
        // the served 480 x 800 picture (scaled to the screen), whose tap opens its app's detail
        android.widget.ImageView splash = next.findViewById(HomeKit.id("iv_splash_screen"));
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) splash.getDrawable()).getBitmap();
        // Cross-multiplying checks the 480 x 800 aspect ratio without any division. For example, a
        // picture scaled to 600 x 1000 gives 800*600 = 480*1000 = 480000.
        assertEquals(800 * picture.getWidth(), 480 * picture.getHeight());
        splash.performClick();
        // The intent started by the tap is itself started as an activity, so its screen can be
        // searched for the app's name.
        View detail = HomeKit.start(shadowOf(next).getNextStartedActivity()).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(detail, "Kingdom Builder")));
    }

    @Test
    public void aDoubleBackPressExits() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The first press must leave the launcher running; only the second press finishes it.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aLoggedInFirstStartOnAPhoneShowsThePointsItEarned() throws Exception {
        // Points are offered in the supported countries only.
        LocaleManager.setCountryCode(RuntimeEnvironment.getApplication(), "id");
        AccountFamily server = AccountKit.server();
        UserManager.getInstance();
        String phone = AccountKit.register(server, "secret1");
        AccountKit.await(() -> UserManager.getInstance().isLoggedIn());
        // A real phone (not an emulator) with its serial number.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M" + phone);
        ShadowSystemProperties.override("serial", "R58M" + phone);
        MainActivity home = HomeKit.launchToHome();
        // The toast appears asynchronously, so the poll waits specifically for a PointsToast
        // rather than for any toast.
        assertTrue(HomeKit.idleUntil(10, () -> ShadowToast.shownToastCount() > 0
                && ShadowToast.getLatestToast() instanceof PointsToast));
        Toast toast = ShadowToast.getLatestToast();
        TextView score = toast.getView().findViewById(R.id.tv_toast_score);
        // The expected text is "+ 10" joined directly, with no space, to the localized points
        // string.
        assertEquals("+ 10" + home.getString(R.string.points_txt), score.getText().toString());
    }

    @Test
    public void homeShowsTheServersTabsAndTheFirstTabsCards() throws Exception {
        MainActivity home = HomeKit.launchToHome();
        // These six tabs come from the server's tab answer;
        // withoutAnAnswerTheHomeShowsTheDefaultTabs expects four when there is no answer.
        assertEquals(List.of("DISCOVER", "APPS", "GAMES", "COMMUNITY", "EXCLUSIVE", "RINGTONES"), tabNames(home));
        View list = home.findViewById(HomeKit.id("lv_apps"));
        assertTrue(HomeKit.idleUntil(10, () -> !HomeKit.find(list,
                com.baidu.androidstore.ui.cards.views.cardview.AppCardView.class).isEmpty()));
    }

    @Test
    public void withoutAnAnswerTheHomeShowsTheDefaultTabs() throws Exception {
        AppConfig.getInstance(HomeKit.prepare()).markMustHavePopupShown();
        // The finally block starts StoreServer again, so later tests are not left without an
        // answering server.
        System.setProperty("http.proxyPort", "1"); // the servers do not answer
        try {
            assertEquals(List.of("DISCOVER", "APPS", "GAMES", "EXCLUSIVE"), tabNames(HomeKit.launchToHome()));
        } finally {
            storeserver.StoreServer.start();
        }
    }

    private static List<String> tabNames(MainActivity home) {
        // Every child of the tab container is cast to TextView, so a child that is not a TextView
        // would fail the cast.
        LinearLayout tabs = ((HorizontalNavView) home.findViewById(HomeKit.id("hnv_tabs"))).getTabsContainer();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void theCommunityTabShowsItsForumsAndMyPosts() throws Exception {
        // A logged-in account is what lets the page fetch the user's post count.
        com.baidu.androidstore.passport.AccountKit.loggedIn();
        MainActivity home = HomeKit.launchToHome();
        View page = HomeKit.openTab(home, "COMMUNITY").getView();
        TextView myPosts = page.findViewById(HomeKit.id("my_posts_num"));
        // the user's count has come in place of the plain label
        assertTrue(HomeKit.idleUntil(10, () -> page.findViewById(HomeKit.id("hot_thread")).isShown()
                && !"My posts".equals(myPosts.getText().toString())));
        // The label changing to a count shows that the user's answer arrived; with zero posts the
        // page reads "My posts (0)" and keeps the empty view hidden.
        assertFalse(HomeKit.visible(page.findViewById(HomeKit.id("ll_empty"))));
        assertEquals("My posts (0)", myPosts.getText().toString());
    }
}
