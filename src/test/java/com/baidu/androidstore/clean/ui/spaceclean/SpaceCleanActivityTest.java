/*
 * Drives SpaceCleanActivity through scan, the per-category result list and the clean. The tests
 * wait for SpaceScanResultFragment in clean_bottom_fl, press its clean button, then wait for a
 * completion fragment. One test leaves the screen during the clean, to show that the finish page
 * still comes. The last test replaces activity.recommendList with one editor's card after the scan
 * loads it. It then cleans twice, so the finish page is built a second time from the same list.
 * The @After hook stops the animators every screen leaves running.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.CleanTestSupport;
import com.baidu.androidstore.clean.ui.CleanCompleteAdsFragment;
import com.baidu.androidstore.clean.ui.TrashCleanCompleteFragment;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.IconBannerCard;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.cards.EditorCardData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

/**
 * The space clean screen: it scans, lists what it found by category, and cleans what stays
 * selected when the clean button is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceCleanActivityTest {

    /** The screens' wave and progress animations keep running; later tests need NineOldAndroids free. */
    @After
    public void stopAnimations() {
        // Animators a test leaves running would otherwise go on ticking into the next test.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Returns the fragment in the bottom container, or null before one has been added. Its type
     * tells which stage the screen is in.
     */
    private static Fragment bottom(SpaceCleanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.clean_bottom_fl);
    }

    @Test
    public void scanListsCategoriesAndCleanDeletesTheSelected() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        File log = CleanTestSupport.file(root, "logs/app.log", 3000);
        File leftover = CleanTestSupport.file(root, "oldgame/data/save.bin", 8192);
        // 12 × 1024 × 1024 = 12,582,912 bytes, which puts the movie in the Large files group; that
        // group starts unselected.
        File movie = CleanTestSupport.file(root, "movies/big.mp4", 12L * 1024 * 1024);

        final SpaceCleanActivity activity = Robolectric.buildActivity(SpaceCleanActivity.class).setup().get();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof SpaceScanResultFragment);
        SpaceScanResultFragment result = (SpaceScanResultFragment) bottom(activity);
        // cleanSize above zero shows the scan found junk to clean.
        assertTrue(result.cleanSize > 0);
        // the finished header shows the junk found
        assertTrue(HomeKit.visible(activity.findViewById(R.id.scan_finish_trash_size)));
        // a later group's title reads on the list's white, in an orange lighter than the first's
        List<TextView> titles = HomeKit.find(result.getView(), TextView.class);
        // Only the group title views are kept, in the order the view tree yields them, so index 0
        // is the first group.
        titles.removeIf(title -> title.getId() != R.id.tv_group_title);
        // get() throws if no group title ends with Large files, failing the test there.
        TextView large = titles.stream().filter(title -> title.getText().toString().endsWith("Large files")).findFirst().get();
        double later = HomeKit.contrast(large, result.getView());
        // Large files' title needs at least 3:1 contrast against the list and less contrast than
        // the first title, matching the lighter orange.
        assertTrue(later >= 3 && later < HomeKit.contrast(titles.get(0), result.getView()));
        result.getView().findViewById(R.id.btn_clean).performClick();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment
                || bottom(activity) instanceof CleanCompleteAdsFragment);

        assertFalse(log.exists());
        assertFalse(leftover.exists());
        assertTrue("large files start unselected", movie.exists());
    }

    @Test
    public void aCleanEndingAfterTheUserLeftStillShowsTheFinishPage() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        File log = CleanTestSupport.file(root, "logs/app.log", 3000);

        ActivityController<SpaceCleanActivity> controller = Robolectric.buildActivity(SpaceCleanActivity.class).setup();
        final SpaceCleanActivity activity = controller.get();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof SpaceScanResultFragment);
        // The clean starts before the user leaves, unlike the FastClean test, where leaving comes
        // during the scan.
        bottom(activity).getView().findViewById(R.id.btn_clean).performClick();
        // the user switches to another app while the clean runs
        controller.pause().saveInstanceState(new Bundle()).stop();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment
                || bottom(activity) instanceof CleanCompleteAdsFragment);

        assertFalse(log.exists());
    }

    @Test
    public void anEditorsCardKeepsItsAppsWhenTheFinishPageShowsAgain() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        CleanTestSupport.file(root, "logs/app.log", 3000);
        CleanTestSupport.file(root, "movies/big.mp4", 12L * 1024 * 1024);
        final SpaceCleanActivity activity = Robolectric.buildActivity(SpaceCleanActivity.class).setup().get();
        // recommendList is awaited too, so the loaded recommendations cannot later overwrite the
        // card set here.
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof SpaceScanResultFragment && activity.recommendList != null);
        // the recommendations are an editor's choice card of two apps
        IconBannerCard editors = new IconBannerCard();
        // cardType 35 is given as the card's type; the finish page is expected to show the card as
        // EditorCardData.
        editors.cardType = 35;
        for (String name : new String[] {"com.example.notes", "com.example.maps"}) {
            AppInfoOv app = new AppInfoOv();
            app.setPackageName(name);
            editors.apps.add(app);
        }
        // The list is replaced with a mutable list holding only the editor's card.
        activity.recommendList = new ArrayList<Object>(List.of(editors));
        bottom(activity).getView().findViewById(R.id.btn_clean).performClick();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof CleanCompleteAdsFragment);
        // the user goes on cleaning, and the finish page shows the same recommendations again
        final Fragment first = bottom(activity);
        // Continue returns to the scan result, and the second clean builds the finish page again
        // from the same recommendList.
        activity.findViewById(R.id.clean_continue_btn).performClick();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof SpaceScanResultFragment);
        bottom(activity).getView().findViewById(R.id.btn_clean).performClick();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof CleanCompleteAdsFragment && bottom(activity) != first);

        ListView list = (ListView) bottom(activity).getView().findViewById(R.id.clean_ads_list);
        EditorCardData card = null;
        // Each row is checked, and the last EditorCardData found is kept.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof EditorCardData) {
                card = (EditorCardData) list.getAdapter().getItem(i);
            }
        }
        // the card is shown, with the banner's blank first and then its two apps
        assertTrue("the editor's card is shown", card != null);
        // Three entries means the two apps and the blank leading one; a second build that added or
        // lost apps would change this count.
        assertEquals(3, card.getApps().size());
        // Index 2 is the second app added, so the order is kept as well.
        assertEquals("com.example.maps", card.getApps().get(2).getPackageName());
    }
}
