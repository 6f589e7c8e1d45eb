package com.baidu.androidstore.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.http.TaskResult;
import com.baidu.androidstore.request.AppDetailTask;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home's downloads page (AppListTabFragment with its DownloadMgrFragment panel): with nothing
 * downloaded it says so, and a download started then lists its app in place of that notice.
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
}
