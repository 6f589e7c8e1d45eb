package com.baidu.androidstore.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3 and 4 on the home screen: the first tab's HomeCardListFragment loads its group's cards
 * from the servers' replacement and shows them through CardListAdapter; a tap on an app card opens
 * the app's detail, a tap on its install button starts the download, and the list loads its next
 * page at its end.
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
    public void itsInstallButtonStartsTheDownload() {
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
}
