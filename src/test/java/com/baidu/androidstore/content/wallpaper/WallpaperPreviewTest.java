package com.baidu.androidstore.content.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.ImagePreviewActivity;
import com.baidu.androidstore.ui.fragment.ImagePreviewFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A wallpaper category, its preview and "set as wallpaper", against the wallpaper family of the
 * servers' replacement: the home's banner of the category opens it, a tap on one of its wallpapers
 * opens the preview at it with the category's wallpapers, its picture loads, and setting it starts
 * with that picture; and the home's wallpaper tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewTest {
    private Application app;

    @Before
    public void setUp() {
        ContentKit.ready();
        app = RuntimeEnvironment.getApplication();
    }

    /** The second cell of the first row of the grid. */
    private static View secondCell(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                return ((ViewGroup) row).getChildAt(1);
            }
        }
        return null;
    }

    private static ImagePreviewFragment shownPreview(ImagePreviewActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImagePreviewFragment && fragment.isResumed()) {
                return (ImagePreviewFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aWallpaperOfTheCategoryIsPreviewedAndSet() throws Exception {
        // the category, as the home's banner of it opens it
        HomeKit.prepare();
        com.baidu.androidstore.ui.MainActivity home = HomeKit.launchToHome();
        final WallpapersCategoryActivity category = (WallpapersCategoryActivity) HomeKit.openBanner(home, "Nature wallpapers");
        final WallpaperFragment grid = (WallpaperFragment) category.fragment;
        ContentKit.await(() -> grid.wallpaperList != null && secondCell(grid.wallpaperList) != null);
        secondCell(grid.wallpaperList).performClick();

        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("curr_id", -1));
        assertEquals("1", next.getStringExtra("wallpaper_cate_id"));
        ArrayList<ImageOv> images = next.getParcelableArrayListExtra("image_urls");
        assertEquals(grid.wallpaperList.getAdapter().getCount() - grid.wallpaperList.getHeaderViewsCount()
                - grid.wallpaperList.getFooterViewsCount(), images.size());

        final ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
        ContentKit.await(() -> shownPreview(preview) != null && shownPreview(preview).isLoadFinished());
        // Setting it starts with the picture that loaded; the system's WallpaperManager itself can't
        // be loaded under Robolectric 4.18.1 on SDK 35 (its shadow names an SDK 36 class), so the
        // test stops where the app hands the picture over.
        preview.findViewById(R.id.ib_set_wallpaper).performClick();
        assertEquals(app.getString(R.string.toast_setting_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomeTabShowsBannersCategoriesAndWallpapers() throws Exception {
        HomeKit.prepare();
        com.baidu.androidstore.ui.MainActivity home = HomeKit.launchToHome();
        // the home's own tab list when the server's has too few tabs: the wallpaper tab among them
        java.lang.reflect.Method fallback = home.getClass().getDeclaredMethod("fillFallbackTabData");
        fallback.setAccessible(true);
        fallback.invoke(home);
        final WallpaperFragment tab = (WallpaperFragment) HomeKit.openTab(home, "WALLPAPER");
        ContentKit.await(() -> tab.wallpaperList.getVisibility() == View.VISIBLE);
        // the banners and the category row above the first page's 30 wallpapers
        assertEquals(2, tab.wallpaperList.getHeaderViewsCount());
        assertTrue(HomeKit.find(tab.wallpaperList, WallpaperBannerSliderView.class).get(0).getHeight() > 0);
        assertEquals(30, tab.wallpaperList.getAdapter().getCount() - 2 - tab.wallpaperList.getFooterViewsCount());
    }
}
