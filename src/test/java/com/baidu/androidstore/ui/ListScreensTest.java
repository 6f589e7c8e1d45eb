package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.PageJumper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens: an operation-list jump (page 315) opens the app list of that list id, which
 * the screen fetches from the store and shows, most downloaded first; a failed answer leaves the
 * list empty and shows the retry view. The charts (page 6) list the groups of their list; a
 * special (4, at its end the more specials beside it), an activity (3), the special collections
 * (317, a local one opening its specials as tabs) and the H5 collections (324) list what the store
 * serves for them; an H5 game's countdown shows the time left whatever the device's time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        UiKit.ready();
    }

    @Test
    public void anOperationListJumpShowsTheListsApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PageJumper.jumpToPageWithArgs(app, 315, "201", "", "Puzzle", 5);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(201, started.getIntExtra("into_list_id", 0));

        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, started).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_apps_list);
        UiKit.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        AppInfoOv first = (AppInfoOv) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertFalse(first.getName().isEmpty());
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            assertEquals("Puzzle", ((AppInfoOv) list.getAdapter().getItem(i)).getCateName());
        }
    }

    @Test
    public void aChartsJumpListsTheListsOwnGroups() throws Exception {
        // the charts of a category: a group a tag its apps carry
        AppTopChartsActivity charts = jump(6, "104", AppTopChartsActivity.class);
        assertEquals(List.of("No ads", "Editor's choice"), groupNames(charts, R.id.lv_apps_top_charts));
        // the bar's title: the list's name from its answer
        assertEquals("Music & Audio", ((android.widget.TextView) charts.findViewById(R.id.tv_bar_title)).getText().toString());
        // the store's charts, a group a category: drawn on the screen, the groups' names and the
        // ranks 2 and 3 read on their fills
        charts = jump(6, "1015", AppTopChartsActivity.class);
        assertEquals("Tools", groupNames(charts, R.id.lv_apps_top_charts).get(0));
        HomeKit.shows(charts.getWindow().getDecorView(), "");
        List<String> read = new ArrayList<>();
        for (android.widget.TextView text : HomeKit.find(charts.findViewById(R.id.lv_apps_top_charts), android.widget.TextView.class)) {
            if (text.isShown() && text.getBackground() != null
                    && (text.getId() == R.id.tv_top_charts_name || text.getId() == R.id.tv_app_list_sort)
                    && HomeKit.contrast(text, text) >= 4.5) {
                read.add(text.getText().toString());
            }
        }
        assertTrue(read.toString(), read.containsAll(List.of("Tools", "2", "3")));
    }

    @Test
    public void aSpecialJumpListsItsGroupsAndAtItsEndTheMoreSpecials() throws Exception {
        SpecialActActivity special = jump(4, "7001", SpecialActActivity.class);
        assertEquals(List.of("Photography", "No ads"), groupNames(special, R.id.lv_special_content));
        // the bar's title: the special's name from its answer
        assertEquals("Summer picks", ((android.widget.TextView) special.findViewById(R.id.tv_bar_title)).getText().toString());
        // the other specials of its collection (42412), once their answer is in
        java.lang.reflect.Field more = SpecialActActivity.class.getDeclaredField("moreImageTwo");
        more.setAccessible(true);
        UiKit.await(() -> ((View) more.get(special)).getTag() != null);
        ListView list = special.findViewById(R.id.lv_special_content);
        // a finger drawing the list up, slowly, until its end shows
        UiKit.await(() -> {
            HomeKit.dragUp(list, 400, 36);
            View first = list.findViewById(R.id.iv_more_special_act_1);
            return first != null && first.isShown();
        });
        assertTrue(list.findViewById(R.id.iv_more_special_act_2).isShown());
        assertEquals("7003", ((com.baidu.androidstore.model.BannerInfoOv) list.findViewById(R.id.iv_more_special_act_2).getTag()).getSerial());
        list.findViewById(R.id.iv_more_special_act_1).performClick();
        assertEquals("7002", shadowOf(special).getNextStartedActivity().getStringExtra("into_list_id"));
    }

    @Test
    public void anActivityJumpShowsItsPicturesAndLoadsMore() throws Exception {
        ActTemplateActivity activity = jump(3, "7002", ActTemplateActivity.class);
        UiKit.await(() -> pictures(activity) > 0);
        assertEquals(6, pictures(activity));
        // as its list's scroll listener does at the end
        activity.loadMoreImages();
        // the screenshots of the special's apps, three an app, a page of 30 after the first six
        UiKit.await(() -> pictures(activity) > 6);
        assertEquals(6 + 30, pictures(activity));
    }

    private static int pictures(ActTemplateActivity activity) {
        com.baidu.androidstore.widget.multilv.MultiColumnListView list = activity.findViewById(R.id.lv_act_multi);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aCollectionsJumpListsTheSpecialsAndALocalOneItsTabs() throws Exception {
        SpecialCollectionsActivity collections = jump(317, "42413", SpecialCollectionsActivity.class);
        ListView list = collections.findViewById(R.id.lv_special_collections);
        UiKit.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ActivityOv local = (ActivityOv) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Specials of the week", local.getName());
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent started = shadowOf(collections).getNextStartedActivity();
        SpecialLocalActActivity tabs = Robolectric.buildActivity(SpecialLocalActActivity.class, started).setup().get();
        android.support.v4.view.ViewPager pager = tabs.findViewById(R.id.vp_special_local);
        // a tab a special of the local one
        UiKit.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // the all-tabs dialog closed by the back key, then the next arrow: that tab is counted
        TestStatics.renew(ActionDataManager.class, () -> ActionDataManager.getInstance(tabs));
        tabs.findViewById(R.id.iv_tab_more).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.iv_tab_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        UiKit.await(() -> TestStatics.recorded(tabs, "action").contains("82331222"));
    }

    @Test
    public void anH5CollectionJumpListsItsGroupsApps() throws Exception {
        H5GameCollectionsActivity collection = jump(324, "201", H5GameCollectionsActivity.class);
        ListView list = collection.findViewById(R.id.lv_special_collections);
        UiKit.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        com.baidu.androidstore.model.ResourceInfo first = (com.baidu.androidstore.model.ResourceInfo) list.getAdapter()
                .getItem(list.getHeaderViewsCount());
        // the most downloaded puzzle game, opening its detail
        assertEquals("Jewel Swap", first.getName());
        assertEquals(1, first.getAction());
    }

    @Test
    public void anH5GamesCountdownShowsTheTimeLeftInAHalfHourTimeZone() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // India's time zone (UTC+5:30); the game's offer ends in an hour and a half
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        long end = System.currentTimeMillis() / 1000 + 90 * 60 + 59;
        final com.baidu.androidstore.http.LocalServer store = new com.baidu.androidstore.http.LocalServer()
                .only("GetCollectionsNew").answer(200, "{\"retCode\":0,\"data\":[{\"resource_id\":\"10024\","
                        + "\"name\":\"Jewel Swap\",\"desc\":\"Match gems\",\"img\":\"\",\"serial\":\"10024\","
                        + "\"action\":1,\"etime\":" + end + "}]}", false);
        try {
            H5GameCollectionsActivity collection = jump(324, "201", H5GameCollectionsActivity.class);
            ListView list = collection.findViewById(R.id.lv_special_collections);
            UiKit.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            final android.widget.TextView left = list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                    .findViewById(R.id.tv_game_end_time);
            UiKit.await(() -> left.getText().length() > 0);
            assertTrue(left.getText().toString(), left.getText().toString().matches("01:30:\\d\\d"));
        } finally {
            store.stop();
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Opens a page through the app's jump code, as a banner or card does, and starts it. */
    private static <T extends android.app.Activity> T jump(int page, String serial, Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PageJumper.jumpToPageWithArgs(app, page, serial, "", "Page", 5));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The group headers a grouped app list shows, once its first page is in. */
    private static List<String> groupNames(android.app.Activity activity, int listId) throws Exception {
        ListView list = activity.findViewById(listId);
        UiKit.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppInfoGroupOv && ((AppInfoGroupOv) item).refreshState() == 1) {
                names.add(((AppInfoGroupOv) item).getGroupName());
            }
        }
        return names;
    }

    @Test
    public void aFailedListShowsTheRetryView() throws Exception {
        final com.baidu.androidstore.http.LocalServer failing = new com.baidu.androidstore.http.LocalServer()
                .only("GetAppOperationList").answer(500, "", false);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class);
            intent.putExtra("into_list_id", 201);
            AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
            final android.view.View empty = activity.findViewById(R.id.ll_empty);
            final ListView list = (ListView) activity.findViewById(R.id.lv_apps_list);
            UiKit.await(() -> !failing.seen.isEmpty() && empty.getVisibility() == android.view.View.VISIBLE);
            assertTrue(failing.seen.get(0).uri.contains("list_id=201"));
            assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(),
                    list.getAdapter() == null ? list.getHeaderViewsCount() + list.getFooterViewsCount()
                            : list.getAdapter().getCount());
        } finally {
            failing.stop();
        }
    }
}
