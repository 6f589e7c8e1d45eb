package com.baidu.androidstore.ui.pagepath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page path that statistics and the Referer header read: pages are entered and left, the
 * page below the top gives the referer, and leaving the last page drops the path.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePathManagerTest {

    @org.junit.Before
    @After
    public void release() {
        PagePathManager.release();
    }

    private static Page page(String name, String title) {
        Page page = new Page(name);
        page.setInfo(new PageInfo(name, title, ""));
        return page;
    }

    @Test
    public void pagesAreRecordedAndGiveTheReferer() {
        PagePathManager path = PagePathManager.getInstance();
        Page home = page("MainActivity:1", "local://home");
        Page detail = page("AppDetailActivity:2", "local://detail");
        path.onIntoPage(home);
        path.onIntoPage(detail);
        path.onIntoPage(detail); // entering the top page again is ignored
        assertEquals(2, path.getDepth());
        assertSame(detail, path.getCurrentPage());
        assertEquals("local://home", PageUtils.getReferer());
        assertTrue(path.containsPageWithin("AppDetail", 1));
        assertFalse(path.containsPageWithin("MainActivity", 1));
        assertSame(home, PageUtils.findPage("MainActivity"));

        assertTrue(path.onLeavePage(detail));
        assertSame(home, path.getCurrentPage());
        assertNull(PageUtils.getReferer());
    }

    @Test
    public void theAppsScreensRecordTheirPages() throws Exception {
        com.baidu.androidstore.ui.HomeKit.prepare();
        com.baidu.androidstore.ui.MainActivity home = com.baidu.androidstore.ui.HomeKit.launchToHome();
        android.support.v4.view.ViewPager pager = home.findViewById(com.baidu.androidstore.ui.HomeKit.id("tab_viewpager"));
        com.baidu.androidstore.ui.adapter.HorizontalTabAdapter tabs =
                (com.baidu.androidstore.ui.adapter.HorizontalTabAdapter) pager.getAdapter();
        String first = "HomeCardListFragment:" + tabs.getFragment(0).hashCode();
        String second = "HomeCardListFragment:" + tabs.getFragment(1).hashCode();
        PagePathManager path = PagePathManager.getInstance();
        // the home activity, then the shown tab's page on top of it; the off-screen tab the pager
        // made beside it is not in the path
        assertTrue(path.hasPage("MainActivity", false));
        assertEquals(first, path.getCurrentPage().getName());
        assertFalse(path.hasPage(second, true));
        // the second tab shown: its page takes the first one's place
        pager.setCurrentItem(1);
        assertEquals(second, path.getCurrentPage().getName());
        assertFalse(path.hasPage(first, true));
    }

    @Test
    public void leavingTheLastPageDropsThePath() {
        PagePathManager path = PagePathManager.getInstance();
        Page only = page("SplashScreen", "local://splash");
        path.onIntoPage(only);
        Page other = page("Other", "x");
        assertFalse(path.onLeavePage(other));
        assertTrue(path.onLeavePage(only));
        assertEquals(0, PagePathManager.getInstance().getDepth());
        assertEquals("UnknownPage", PagePathManager.getInstance().getCurrentPage().getName());
    }
}
