/*
 * Robolectric tests of the must-have popup shown by LauncherActivity and of MustHaveActivity's
 * category tabs, each run after HomeKit.prepare and with show_must_have_popup stored as false. The
 * popup test waits for the grid's adapter to fill, lays the grid out so its item views exist, and
 * ticks three items while keeping its own running size total and package list. It checks the
 * selected-count label and text contrast, then presses the bottom button twice: first to the
 * recommended games, then to download. It ends by finding every chosen package among the download
 * manager's tasks. The close test expects MainActivity to start and no downloads, and the tab test
 * starts MustHaveActivity with a title and nav-list extra.
 */
package com.baidu.androidstore.ui.musthave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.LauncherActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: the must-have apps. The first start's popup lists them (/Applist/GetAppOperationList
 * 44927) and downloads the ones the user selects; MustHaveActivity shows a tab a category of its
 * group (/Guid/GetMustHaveTab), each listing the category's apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MustHaveTest {
    /**
     * Set anew in setUp before each test, so no test reuses another's application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = HomeKit.prepare();
        // Stored before any activity is built, because each test builds its activity only after
        // setUp.
        AppConfig.getInstance(app).putBoolean("show_must_have_popup", false);
    }

    @Test
    public void thePopupDownloadsTheSelectedApps() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A one-element array lets the polling lambda store the grid, since a lambda can only
        // capture effectively final locals.
        GridView[] grid = new GridView[1];
        assertTrue(HomeKit.idleUntil(20, () -> {
            grid[0] = launcher.findViewById(HomeKit.id("must_have_apps"));
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
        }));
        HomeKit.idle(1);
        // A GridView creates item views only after measure and layout; without this, getChildAt
        // returns null and the clicks below have nothing to click. 480 by 800 is just a fixed test
        // screen size.
        grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid[0].layout(0, 0, 480, 800);
        List<String> chosen = new ArrayList<String>();
        MustHaveAdapter adapter = (MustHaveAdapter) grid[0].getAdapter();
        long size = 0;
        // Each click ticks an item. The expected label is built from the same items: three ticked
        // apps give "3 apps selected (" plus the formatted sum of their three sizes.
        for (int i = 0; i < 3; i++) {
            grid[0].performItemClick(grid[0].getChildAt(i), i, i);
            size += adapter.getItemAt(i).appInfo.getSize();
            chosen.add(adapter.getItemAt(i).appInfo.getPackageName());
        }
        View bottom = launcher.findViewById(HomeKit.id("bottom_btn"));
        // drawn, each name reads on its ticked or unticked mark, and the count of the ticked apps and
        // their size shows over the Install button and reads on it; a tick taken off, it follows
        View page = launcher.getWindow().getDecorView();
        assertTrue(HomeKit.shows(page, "3 apps selected (" + UiUtils2.formatSize(size) + ")"));
        // Clicking item 2 again takes its tick off, so its size is subtracted and the label should
        // drop to 2 apps.
        grid[0].performItemClick(grid[0].getChildAt(2), 2, 2);
        size -= adapter.getItemAt(2).appInfo.getSize();
        // remove(2) is the int overload, so it drops the third package by index; list order
        // matches click order.
        chosen.remove(2);
        // The dump of the view tree is the failure message, showing what was drawn if the label
        // does not match.
        assertTrue(HomeKit.dump(page), HomeKit.shows(page, "2 apps selected (" + UiUtils2.formatSize(size) + ")"));
        for (int i = 0; i < 3; i++) {
            View item = grid[0].getChildAt(i);
            // A ratio of at least 4.5 between each name and its item is required, whether or not
            // the item is ticked.
            assertTrue(HomeKit.contrast(item.findViewById(HomeKit.id("app_name")), item) >= 4.5);
        }
        android.widget.TextView count = launcher.findViewById(HomeKit.id("selected_num"));
        // The count must sit at or above the button's z so it is drawn over it, and must also
        // contrast with the button.
        assertTrue(bottom.getZ() <= count.getZ() && HomeKit.contrast(count, bottom) >= 4.5);
        bottom.performClick(); // to the apps it recommends with them
        android.widget.TextView title = launcher.findViewById(HomeKit.id("must_have_title"));
        assertTrue(HomeKit.idleUntil(20, () -> "Must-have games".contentEquals(title.getText())));
        bottom.performClick(); // download
        // peek leaves the intent in place, so the getNextStartedActivity call on the next line
        // reads that same intent.
        assertTrue(HomeKit.idleUntil(10, () -> shadowOf(launcher).peekNextStartedActivity() != null));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        // Both maps are searched because a task may already have finished by the time the poll
        // runs.
        assertTrue(HomeKit.idleUntil(10, () -> {
            List<String> started = new ArrayList<String>();
            downloads.getDownloadingTasks().values().forEach(t -> started.add(t.getPackageName()));
            downloads.getFinishedTasks().values().forEach(t -> started.add(t.getPackageName()));
            return started.containsAll(chosen);
        }));
    }

    @Test
    public void closingWithoutSelectionDownloadsNothing() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The close button appears only after loading, so the test waits for it to be visible
        // before clicking.
        assertTrue(HomeKit.idleUntil(20, () -> HomeKit.visible(launcher.findViewById(HomeKit.id("btn_close")))));
        launcher.findViewById(HomeKit.id("btn_close")).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // No download has started after closing with nothing selected.
        assertTrue(AppDownloadManager.getInstance(app).getDownloadingTasks().isEmpty());
    }

    @Test
    public void mustHaveActivityShowsACategoryATabWithItsApps() {
        // The title and the nav-list id reach the activity as extras.
        Intent intent = new Intent(app, MustHaveActivity.class)
                .putExtra("must_have_title", "Must-have").putExtra("must_have_nav_list", "44974");
        MustHaveActivity activity = Robolectric.buildActivity(MustHaveActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The first AppCardView shows that a category's apps have loaded; the dump explains a
        // failure.
        boolean shown = HomeKit.idleUntil(20, () -> !HomeKit.find(root, AppCardView.class).isEmpty());
        assertTrue(HomeKit.dump(root), shown);
        // a tab a category of the group, named after it
        android.support.v4.view.ViewPager pager = activity.findViewById(HomeKit.id("mh_container"));
        // More than one tab is expected, and every tab needs a non-empty title.
        assertTrue(pager.getAdapter().getCount() > 1);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            assertFalse(pager.getAdapter().getPageTitle(i).toString().isEmpty());
        }
    }
}
