/*
 * Robolectric tests that start ImagePreviewActivity in one of two ways and then read the pager,
 * the dot indexer and the action views it builds. One way is a bundle of three image records; the
 * other is an ACTION_ATTACH_DATA file URI. screenshotsAt builds the bundle, and setUp calls
 * UiKit.ready before every test. The last test hands a second intent to an activity that is
 * already running, through its controller, and checks that the screen is rebuilt around the new
 * image.
 */
package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ImageOv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Image preview: screenshots open as pages at the tapped one, with one dot each; an image handed
 * over by another app (ATTACH_DATA) opens alone, without the save action.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity is built on the same prepared state.
        UiKit.ready();
    }

    /** The three screenshots of an app, opened at the given one. */
    private static Intent screenshotsAt(int current) {
        ArrayList<ImageOv> images = new ArrayList<ImageOv>();
        // Three colour names give three records, which is why the pager and the dot row both
        // expect a count of 3. Each record gets a 360x640 full-size URL and a 180x320 thumbnail
        // URL built from the same name.
        for (String colour : new String[] {"03A9F4", "CDDC39", "607D8B"}) {
            ImageOv image = new ImageOv();
            image.setUrl("http://img.appstore.example/public/uploads/" + colour + "_360x640.png");
            image.setThumbnailUrl("http://img.appstore.example/public/uploads/" + colour + "_180x320.png");
            images.add(image);
        }
        Bundle extras = new Bundle();
        // preview_type 0 is the mode these screenshot tests use. curr_id is the index to open at,
        // so 0 to 2 are valid for these three records.
        extras.putInt("preview_type", 0);
        extras.putInt("curr_id", current);
        extras.putParcelableArrayList("image_urls", images);
        return new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class).putExtras(extras);
    }

    @Test
    public void screenshotsOpenAtTheTappedOne() {
        Intent intent = screenshotsAt(1);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_app_images);
        assertEquals(3, pager.getAdapter().getCount());
        // screenshotsAt(1) asks for index 1, so the pager starts on the middle page and the dot at
        // index 1 should be the selected one.
        assertEquals(1, pager.getCurrentItem());
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll_images_indexer);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isSelected());
    }

    @Test
    public void anImageFromAnotherAppOpensAlone() {
        // A bare file URI with no extras at all, so the pager is expected to hold one page for
        // that single image.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA, Uri.parse("file:///sdcard/DCIM/beach.png"));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_app_images);
        assertEquals(1, pager.getAdapter().getCount());
        // For an outside image, only the save container is hidden; the action layout around it
        // stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.save_button_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_image_action_layout).getVisibility());
    }

    @Test
    public void anImageFromAnotherAppReplacesScreenshotsOpenAtALaterOne() {
        Intent intent = screenshotsAt(2);
        org.robolectric.android.controller.ActivityController<ImagePreviewActivity> controller =
                Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup();

        // the open screen is handed an image by another app
        controller.newIntent(new Intent(Intent.ACTION_ATTACH_DATA, Uri.parse("file:///sdcard/DCIM/beach.png")));
        // The activity was open at index 2 of three pages. After newIntent it must drop to one
        // page and reset to index 0, so a current item left over from the old intent would fail
        // here.
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager_app_images);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, controller.get().findViewById(R.id.save_button_container).getVisibility());
    }
}
