package com.baidu.androidstore.content.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.model.PagingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallpaper lists from the wallpaper family of the servers' replacement: the home list with
 * its banners and categories, a category's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLoadTaskTest {
    private Context context;

    @Before
    public void setUp() {
        context = ContentKit.ready();
    }

    private WallpaperLoadTask load(String cateId, int type, PagingConfig page) {
        WallpaperLoadTask task = new WallpaperLoadTask(context, 1080, 1920, cateId, type);
        task.setReadCache(false);
        task.setWriteCache(false);
        task.setPageInfo(page);
        assertTrue(ContentKit.run(task));
        return task;
    }

    @Test
    public void homeListBringsBannersAndCategories() {
        PagingConfig page = new PagingConfig();
        page.setPageSize(30);
        WallpaperLoadTask task = load(null, 1, page);
        assertEquals(30, task.getWallpapers().size());
        assertEquals(2, task.getBanners().size());
        assertEquals(6, task.getCategories().size());
        // The category banner opens its category; the wallpaper banner previews.
        assertEquals(2, task.getBanners().get(1).getLinkCateId());
        assertTrue(task.getPageInfo().isHasMore());
    }

    @Test
    public void categoryPagesEndWithHasMoreOff() {
        PagingConfig page = new PagingConfig();
        page.setPageSize(10);
        WallpaperLoadTask first = load("3", 2, page);
        assertEquals(10, first.getWallpapers().size());
        for (WallpaperOv wallpaper : first.getWallpapers()) {
            assertEquals(3, wallpaper.getLinkCateId());
        }
        assertTrue(first.getBanners().isEmpty());
        // The answer's paging state asks for the next page: the category's last 2 wallpapers.
        WallpaperLoadTask second = load("3", 2, first.getPageInfo());
        assertEquals(2, second.getWallpapers().size());
        assertFalse(second.getPageInfo().isHasMore());
    }
}
