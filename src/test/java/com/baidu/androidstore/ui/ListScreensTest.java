package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.jump.PageJumper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens: an operation-list jump (page 315) opens the app list of that list id, which
 * the screen fetches from the store and shows, most downloaded first; a failed answer leaves the
 * list empty and shows the retry view.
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
