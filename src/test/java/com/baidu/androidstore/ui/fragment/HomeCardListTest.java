package com.baidu.androidstore.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.ui.AppCategoryListActivity;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.RingWebViewActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.ui.cards.views.cardview.ArtistCardView;
import com.baidu.androidstore.ui.cards.views.cardview.RingCardView;
import com.baidu.androidstore.widget.HorizontalNavView;
import com.baidu.androidstore.widget.RotateTextView;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 3 and 4 on the home screen: the first tab's HomeCardListFragment loads its group's cards
 * from the servers' replacement and shows them through CardListAdapter; a tap on an app card opens
 * the app's detail, a tap on its install button starts the download, and the list loads its next
 * page at its end; a collection card's "more" opens its category, whose tag tab lists its apps of
 * that tag, and another tag's button moves the highlight to its tab, which lists the apps of its
 * tag; the ringtones tab lists the store's rings, a ring's dialog opens its sound, and its charts
 * and performers list the store's ring lists and artists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardListTest {
    private MainActivity home;
    private ScrollLoadMoreStatisListView list;

    @Before
    public void setUp() throws Exception {
        HomeKit.prepare();
        home = HomeKit.launchToHome();
        list = HomeKit.find(home.findViewById(HomeKit.id("tab_viewpager")), ScrollLoadMoreStatisListView.class).get(0);
        assertTrue(HomeKit.idleUntil(15, () -> !HomeKit.find(list, AppCardView.class).isEmpty()));
    }

    @Test
    public void anAppCardOpensItsDetail() {
        AppCardView card = HomeKit.find(list, AppCardView.class).get(0);
        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getExtras().getString("app_id", "").isEmpty());
    }

    @Test
    public void itsInstallButtonStartsTheDownload() throws Exception {
        AppCardView card = HomeKit.find(list, AppCardView.class).get(0);
        InstallButton button = card.installButton;
        String key = button.getAppKey();
        button.performClick();
        AppDownloadManager downloads = AppDownloadManager.getInstance(home);
        assertTrue(HomeKit.idleUntil(10, () -> downloads.getDownloadingTask(key) != null
                || downloads.getFinishedTask(key) != null));
        AppDownloadTask task = downloads.getDownloadingTask(key) != null
                ? downloads.getDownloadingTask(key) : downloads.getFinishedTask(key);
        assertEquals(button.getAppInfoOv().getPackageName(), task.getPackageName());
        // the home bar's words read on their pictures (TOOLS on its reminder); DOWNLOADS lists the
        // download, whose button reads, while it runs, the action it takes
        for (String word : List.of("btn_bar_download", "btn_bar_tools")) {
            assertTrue(word, HomeKit.contrast(home.findViewById(HomeKit.id(word)), home.findViewById(HomeKit.id(word))) >= 4.5);
        }
        home.findViewById(HomeKit.id("btn_bar_download")).performClick();
        View page = HomeKit.start(shadowOf(home).getNextStartedActivity()).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Pause")));
    }

    @Test
    public void theListLoadsItsNextPageAtItsEnd() {
        ListAdapter adapter = list.getAdapter();
        int before = adapter.getCount();
        // what scrolling to the end reports to the list
        list.onScroll(list, Math.max(0, before - 3), 3, before);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(HomeKit.idleUntil(15, () -> list.getAdapter().getCount() > before));
    }

    @Test
    public void aCollectionCardsMoreOpensItsCategoryWhoseTagTabsListTheirApps() throws Exception {
        // the first category's card, Tools; its title reads on the card's title picture
        View tools = collection(list, "Tools");
        TextView title = tools.findViewById(HomeKit.id("tv_card_title"));
        assertTrue(HomeKit.contrast(title, title) >= 4.5);
        // Day Clock on the phone, in the version the store has
        com.baidu.androidstore.appmanager.AppKit.install(home, "com.example.dayclock", 6, null, null);
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.dayclock"))
                .putExtra(Intent.EXTRA_UID, 10077));
        tools.findViewById(HomeKit.id("tv_more_container")).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppCategoryListActivity.class.getName(), next.getComponent().getClassName());
        // the first category, Tools, in the apps tab
        assertEquals(2, next.getIntExtra("tab_id", 0));
        AppCategoryListActivity category = (AppCategoryListActivity) HomeKit.start(next);
        // its first tag tab, "Offline", lists the category's apps with that tag (the next tab is loaded beside it)
        assertTrue(HomeKit.idleUntil(15, () -> tagTabs(category).values().stream().anyMatch(n -> !n.isEmpty() && OFFLINE.containsAll(n))));
        // drawn on the screen, the bar's title reads on the bar; a row keeps its icon and install
        // button inside it, and the button's word ("Open" for Day Clock, "Free") lies over the button and reads on its fill
        HomeKit.shows(category.getWindow().getDecorView(), "");
        assertTrue(HomeKit.contrast(category.findViewById(HomeKit.id("tv_bar_title")), category.findViewById(HomeKit.id("ll_navigation_bar"))) >= 4.5);
        // its back button shows on the bar, and pressed in another colour that shows too
        View back = category.findViewById(HomeKit.id("bar_btn_back_image")), bar = category.findViewById(HomeKit.id("ll_navigation_bar"));
        double normal = HomeKit.contrastOfFill(back, bar);
        category.findViewById(HomeKit.id("bar_back_btn_layout")).setPressed(true);
        assertTrue(normal >= 3 && HomeKit.contrastOfFill(back, bar) >= 3 && Math.abs(normal - HomeKit.contrastOfFill(back, bar)) > 1);
        android.widget.ListView offline = tagTabs(category).entrySet().stream()
                .filter(e -> !e.getValue().isEmpty() && OFFLINE.containsAll(e.getValue())).findFirst().get().getKey();
        List<String> words = new java.util.ArrayList<>();
        for (TextView word : HomeKit.find(offline, TextView.class)) {
            if (word.getId() != HomeKit.id("tv_app_percent")) {
                continue;
            }
            View button = ((View) word.getParent()).findViewById(HomeKit.id("btn_app_install"));
            View row = (View) word.getParent().getParent();
            assertTrue(row.findViewById(HomeKit.id("iv_app_logo")).getLeft() > 0
                    && ((View) word.getParent()).getRight() < row.getWidth());
            assertTrue(HomeKit.contrast(word, button) >= 4.5 && button.getZ() <= word.getZ());
            words.add(word.getText().toString());
        }
        assertEquals(List.of("Open", "Free"), words);
        // the second tag's button, "No ads", moves the page and the highlight there; its tab lists the category's apps with that tag
        List<android.widget.Button> tags = HomeKit.find(category.getWindow().getDecorView(), android.widget.Button.class);
        android.widget.Button noAds = tags.stream().filter(b -> "No ads".contentEquals(b.getText())).findFirst().get();
        noAds.performClick();
        assertTrue(noAds.isSelected());
        assertEquals(1, tags.stream().filter(View::isSelected).count());
        assertTrue(HomeKit.idleUntil(15, () -> tagTabs(category).containsValue(NO_ADS)));
    }

    @Test
    public void aRowsHotChipReadsOnItsRed() throws Exception {
        // the games tab's first category, Puzzle: its "more" opens its tag tabs, where Offline lists
        // Jewel Swap, one of the store's five most downloaded, with the Hot chip on its row
        View games = HomeKit.openTab(home, "GAMES").getView();
        collection(HomeKit.find(games, ScrollLoadMoreStatisListView.class).get(0), "Puzzle")
                .findViewById(HomeKit.id("tv_more_container")).performClick();
        AppCategoryListActivity category = (AppCategoryListActivity) HomeKit.start(shadowOf(home).getNextStartedActivity());
        assertTrue(HomeKit.idleUntil(15, () -> HomeKit.shows(category.getWindow().getDecorView(), "Hot")));
        TextView hot = HomeKit.find(category.getWindow().getDecorView(), RotateTextView.class).stream()
                .filter(View::isShown).findFirst().get();
        // its word reads on the red the chip paints under it
        View flag = new View(category);
        java.lang.reflect.Field colour = RotateTextView.class.getDeclaredField("flagColor");
        colour.setAccessible(true);
        flag.setBackgroundColor(colour.getInt(hot));
        assertTrue(HomeKit.contrast(hot, flag) >= 4.5);
    }

    /** The list's collection card of that category, once it shows near the list's top. */
    private static View collection(android.widget.ListView list, String name) {
        View[] card = new View[1];
        assertTrue(HomeKit.idleUntil(10, () -> {
            list.setSelection(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                View more = list.getChildAt(i).findViewById(HomeKit.id("tv_more_container"));
                if (more != null && more.isShown() && HomeKit.dump(list.getChildAt(i)).contains("\"" + name + "\"")) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }));
        return card[0];
    }

    /** The apps each tag tab of the category lists. */
    private static java.util.Map<android.widget.ListView, List<String>> tagTabs(AppCategoryListActivity category) {
        java.util.Map<android.widget.ListView, List<String>> tabs = new java.util.LinkedHashMap<>();
        for (android.widget.ListView apps : HomeKit.find(category.getWindow().getDecorView(), android.widget.ListView.class)) {
            List<String> names = new java.util.ArrayList<>();
            for (int i = 0; i < apps.getCount(); i++) {
                if (apps.getItemAtPosition(i) instanceof AppInfoOv) {
                    names.add(((AppInfoOv) apps.getItemAtPosition(i)).getName());
                }
            }
            tabs.put(apps, names);
        }
        return tabs;
    }

    @Test
    public void theRingTabListsRingsAndARingOpensItsSound() {
        View pager = ringTab();
        RingCardView ring = HomeKit.find(pager, RingCardView.class).get(0);
        // the first artist's first ring, drawn with its texts beside its icon; a tap on it opens it
        assertEquals("Morning Chime", ((Ringtone) ring.getTag()).getName());
        assertReadable(pager, ring);
        ring.performClick();
        ShadowDialog.getLatestDialog().findViewById(HomeKit.id("ring_dialog_get")).performClick();
        Intent sound = shadowOf(home).getNextStartedActivity();
        assertEquals(RingWebViewActivity.class.getName(), sound.getComponent().getClassName());
        assertTrue(sound.getStringExtra("web_url"), sound.getStringExtra("web_url").endsWith(".wav"));
    }

    @Test
    public void theRingTabsChartsAndPerformersListTheStoresRingListsAndArtists() throws Exception {
        View pager = ringTab();
        pager.findViewById(HomeKit.id("chart")).performClick();
        android.app.Activity charts = HomeKit.start(shadowOf(home).getNextStartedActivity());
        // the charts' first list, its rings below it
        assertTrue(HomeKit.idleUntil(15, () -> HomeKit.dump(charts.getWindow().getDecorView()).contains("\"Most played")));
        TextView chart = HomeKit.find(charts.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().startsWith("Most played")).findFirst().get();
        assertTrue(HomeKit.contrast(chart, chart) >= 4.5);
        // the rings' rank numbers read on their colours
        List<TextView> ranks = HomeKit.find(charts.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getId() == HomeKit.id("tv_app_list_sort") && t.isShown()).collect(java.util.stream.Collectors.toList());
        assertTrue(!ranks.isEmpty() && ranks.stream().allMatch(rank -> HomeKit.contrast(rank, rank) >= 4.5));
        assertReadable(charts.getWindow().getDecorView(), HomeKit.find(charts.getWindow().getDecorView(), RingCardView.class).get(1));
        pager.findViewById(HomeKit.id("all_performers")).performClick();
        android.app.Activity performers = HomeKit.start(shadowOf(home).getNextStartedActivity());
        assertTrue(HomeKit.idleUntil(15, () -> HomeKit.dump(performers.getWindow().getDecorView()).contains("\"Low Tide\"")));
        assertReadable(performers.getWindow().getDecorView(), HomeKit.find(performers.getWindow().getDecorView(), ArtistCardView.class).get(0));
    }

    @Test
    public void aPerformerTappedInTheListOpensTheirRingsAndIsCounted() throws Exception {
        ringTab().findViewById(HomeKit.id("all_performers")).performClick();
        android.app.Activity performers = HomeKit.start(shadowOf(home).getNextStartedActivity());
        View page = performers.getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(15, () -> HomeKit.dump(page).contains("\"Low Tide\"")));
        ArtistCardView artist = HomeKit.find(page, ArtistCardView.class).stream()
                .filter(a -> HomeKit.dump(a).contains("\"Low Tide\"")).findFirst().get();
        artist.performClick();
        assertEquals(CustomFragmentActivity.class.getName(), shadowOf(performers).getNextStartedActivity().getComponent().getClassName());
        // the list's taps are counted with the performer's name: in the action file, in the
        // backup an overflow moved it to, or already uploaded from there
        assertTrue(HomeKit.idleUntil(15, () -> {
            String recorded = "";
            for (String file : new String[] {"action", "actionbak"}) {
                recorded += TestStatics.recorded(home, file);
            }
            for (storeserver.StatsFamily.Received upload : storeserver.StoreServer.family(storeserver.StatsFamily.class)
                    .received("appstore_report_msg")) {
                recorded += upload.body;
            }
            return recorded.contains("68131251") && recorded.contains("Low Tide");
        }));
    }

    @Test
    public void aQuickPullDownPastTheHeaderRefreshesTheCards() {
        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        // at the list's top, as a finger (touch mode) finds it, a quick pull: each move goes 300
        // pixels down, past the header's height at once
        list.requestFocusFromTouch();
        list.setSelection(0);
        HomeKit.idle(1);
        HomeKit.dragUp(pull, 10, -300);
        assertTrue(pull.isRefreshing());
        assertTrue(HomeKit.idleUntil(15, () -> !pull.isRefreshing()));
    }

    /** Lays the page out on a 480 x 800 screen, as it is drawn: each text of the row has room. */
    private static void assertReadable(View page, View row) {
        HomeKit.shows(page, "");
        for (TextView text : HomeKit.find(row, TextView.class)) {
            assertTrue(HomeKit.dump(row), text.getWidth() > 0);
        }
    }

    /** Opens the ringtones tab, as a tap on its name does, once its first rings show. */
    private View ringTab() {
        LinearLayout tabs = ((HorizontalNavView) home.findViewById(HomeKit.id("hnv_tabs"))).getTabsContainer();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("RINGTONES")) {
                tabs.getChildAt(i).performClick();
            }
        }
        View pager = home.findViewById(HomeKit.id("tab_viewpager"));
        assertTrue(HomeKit.idleUntil(15, () -> !HomeKit.find(pager, RingCardView.class).isEmpty()));
        return pager;
    }

    /** The catalogue's Tools tagged "Offline", and those tagged "No ads" (most downloaded first). */
    private static final List<String> OFFLINE = List.of("Unit Switch", "Day Clock");
    private static final List<String> NO_ADS = List.of("Day Clock", "Pocket Notes", "File Finder");
}
