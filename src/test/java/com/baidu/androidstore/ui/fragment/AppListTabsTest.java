package com.baidu.androidstore.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.http.TaskResult;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.AppDetailTask;
import com.baidu.androidstore.ui.AppCategoryListActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.PageJumper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home's downloads page (AppListTabFragment with its DownloadMgrFragment panel): with nothing
 * downloaded it says so, and a download started then lists its app in place of that notice. A
 * category's app list (CategoryAppsFragment) follows the downloads its rows start, also after the
 * user left the screen and came back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTabsTest {

    @Test
    public void aDownloadStartedOnTheEmptyDownloadsPageTakesItsNoticeAway() throws Exception {
        Application app = HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(HomeKit.id("btn_bar_download")).performClick();
        View page = HomeKit.start(shadowOf(home).getNextStartedActivity()).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Nothing downloaded yet")));

        // the app as its detail page has it, from the store's answer, downloaded from there
        AppDetailTask detail = new AppDetailTask(app, null, "10001");
        TaskResult.run(detail);
        DownloadUtils.downloadApp(app, detail.getDetail());
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Pocket Notes")));
        assertFalse(HomeKit.dump(page), HomeKit.shows(page, "Nothing downloaded yet"));
    }

    @Test
    public void aCategorysAppListShowsADownloadStartedAfterTheUserLeftAndCameBack() throws Exception {
        Application app = HomeKit.prepare();
        ActivityController<AppCategoryListActivity> screen = openToolsList(app);
        View page = screen.get().getWindow().getDecorView();
        ListView apps = appList(page);
        // the user goes to another app and comes back, then taps the first row's "Free"
        screen.pause().stop().restart().start().resume();
        HomeKit.shows(page, "");
        assertEquals("Free", word(apps));
        apps.getChildAt(0).findViewById(HomeKit.id("fl_app_download_install")).performClick();
        // the row follows the download it started
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "") && word(apps).endsWith("%")));
    }

    @Test
    public void aCategorysAppListLeftBeforeItScrolledReportsItsFirstScreen() throws Exception {
        Application app = HomeKit.prepare();
        ActivityController<AppCategoryListActivity> screen = openToolsList(app);
        View page = screen.get().getWindow().getDecorView();
        ListView apps = appList(page);
        // the user leaves at once: the rows on screen are reported with their positions
        AppInfoOv first = (AppInfoOv) apps.getItemAtPosition(apps.getHeaderViewsCount());
        String id = first.getPackageId() == null || first.getPackageId().isEmpty() ? first.getPackageName() : first.getPackageId();
        screen.pause();
        assertTrue(HomeKit.idleUntil(5, () -> TestStatics.recorded(app, "action").contains(id + "|0;")));
    }

    /** The Tools category's page, opened as a banner opens it. */
    private static ActivityController<AppCategoryListActivity> openToolsList(Application app) {
        assertTrue(PageJumper.jumpToPageWithArgs(app, 316, "101", "2", "Tools", 5));
        return Robolectric.buildActivity(AppCategoryListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The shown list whose rows are apps, once it has rows. */
    private static ListView appList(View page) {
        ListView[] apps = new ListView[1];
        assertTrue(HomeKit.idleUntil(15, () -> {
            for (ListView list : HomeKit.find(page, ListView.class)) {
                if (list.isShown() && list.getChildCount() > 0 && list.getItemAtPosition(list.getFirstVisiblePosition()) instanceof AppInfoOv) {
                    apps[0] = list;
                    return true;
                }
            }
            return false;
        }));
        return apps[0];
    }

    /** The word on the first row's install button. */
    private static String word(ListView apps) {
        return ((TextView) apps.getChildAt(0).findViewById(HomeKit.id("tv_app_percent"))).getText().toString();
    }
}
