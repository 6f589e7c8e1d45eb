/*
 * Drives the junk clean screen under Robolectric, with files on a fresh device, StoreServer and
 * ShadowStatFs to set free storage. Each test builds or launches FastCleanActivity and polls the
 * fragment in clean_bottom_fl until it turns into a completion fragment, which marks the end of
 * scan and clean. Only then does it check which files are gone, the result code, or which
 * suggestions the completion view shows. Free space of 5 of 100 blocks counts as low and 60 of 100
 * as enough. The @After hook stops the NineOldAndroids animators left running by every screen.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.clean.CleanTestSupport;
import com.baidu.androidstore.clean.ui.CleanCompleteAdsFragment;
import com.baidu.androidstore.clean.ui.TrashCleanCompleteFragment;
import com.baidu.androidstore.clean.ui.TrashCleanMoveAppActivity;
import com.baidu.androidstore.clean.ui.TrashCleanUninstallActivity;
import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import storeserver.StoreServer;

/**
 * The junk clean screen: it scans, cleans the junk by itself and shows the result, with the
 * uninstall and move-to-SD suggestions when storage is low.
 */
@RunWith(RobolectricTestRunner.class)
public class FastCleanActivityTest {

    /** The screens' wave and progress animations keep running; later tests need NineOldAndroids free. */
    @After
    public void stopAnimations() {
        // Without this, animators started in one test keep ticking into the next one's looper.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Returns null until a fragment has been added to the bottom container, so the polls below
     * just keep waiting until then.
     */
    private static Fragment bottom(FastCleanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.clean_bottom_fl);
    }

    @Test
    public void junkIsScannedCleanedAndTheResultShown() throws Exception {
        // freshDevice gives the storage root that the junk files below are created under.
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        // The third argument is the file size in bytes; the log and the game leftover are expected
        // to count as junk, and the photo is not.
        File log = CleanTestSupport.file(root, "logs/app.log", 3000);
        File leftover = CleanTestSupport.file(root, "oldgame/data/save.bin", 8192);
        File photo = CleanTestSupport.file(root, "DCIM/photo.jpg", 1000);

        final FastCleanActivity activity = Robolectric.buildActivity(FastCleanActivity.class).setup().get();
        // Either completion fragment counts as done, since the screen may show the plain result or
        // the one with ads.
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment
                || bottom(activity) instanceof CleanCompleteAdsFragment);

        assertFalse(log.exists());
        assertFalse(leftover.exists());
        assertTrue(photo.exists());
        // The activity has to set result code 3 once the clean finishes.
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCleanEndingAfterTheUserLeftStillShowsTheResult() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        File log = CleanTestSupport.file(root, "logs/app.log", 3000);

        // setup() takes the activity through create, start and resume; the scan starts from there.
        ActivityController<FastCleanActivity> controller = Robolectric.buildActivity(FastCleanActivity.class).setup();
        final FastCleanActivity activity = controller.get();
        // the user switches to another app while the junk is scanned and cleaned
        controller.pause().saveInstanceState(new Bundle()).stop();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment
                || bottom(activity) instanceof CleanCompleteAdsFragment);

        assertFalse(log.exists());
    }

    @Test
    public void lowStorageOffersToUninstallAndToMoveApps() throws Exception {
        CleanTestSupport.freshDevice();
        // 5 of 100 blocks free on the data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 5, 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastCleanActivity.class);
        // The activity starts from a plain intent with no extras, as opposed to the home route
        // used in the last test.
        FastCleanActivity activity = Robolectric.buildActivity(FastCleanActivity.class, intent).setup().get();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment);
        View view = bottom(activity).getView();
        // op is the container of the suggestions; it is shown only when storage is low.
        assertEquals(View.VISIBLE, view.findViewById(R.id.op).getVisibility());

        view.findViewById(R.id.trash).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashCleanUninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        // The uninstall screen is opened with app_list_type 3; a default of 0 keeps a missing
        // extra from passing.
        assertEquals(3, uninstall.getIntExtra("app_list_type", 0));

        // Each click starts one activity, and getNextStartedActivity takes them in order, so this
        // reads the move screen's intent.
        view.findViewById(R.id.move_to_sdk).performClick();
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashCleanMoveAppActivity.class.getName(), move.getComponent().getClassName());
    }

    @Test
    public void enoughStorageOffersNothing() throws Exception {
        CleanTestSupport.freshDevice();
        // 60 of 100 blocks free counts as enough, so the suggestions container stays GONE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastCleanActivity.class);
        FastCleanActivity activity = Robolectric.buildActivity(FastCleanActivity.class, intent).setup().get();
        CleanTestSupport.waitFor(() -> bottom(activity) instanceof TrashCleanCompleteFragment);

        assertEquals(View.GONE, bottom(activity).getView().findViewById(R.id.op).getVisibility());
    }

    @Test
    public void lowStorageShowsUnusedAppsOverTwoGigabytes() throws Exception {
        CleanTestSupport.freshDevice();
        Application app = HomeKit.prepare();
        // two apps of 1.5 GB each, not opened in the eight days the store has been in use
        for (String name : new String[] {"Atlas", "Orbit"}) {
            // Each apk is 1536 × 1024 × 1024 = 1,610,612,736 bytes. Pointing sourceDir at it makes
            // that the app's size.
            File apk = CleanTestSupport.file(app.getFilesDir(), name + ".apk", 1536L * 1024 * 1024);
            AppKit.install(app, "com.example." + name.toLowerCase(), 1, null, name).applicationInfo.sourceDir =
                    apk.getPath();
        }
        // The first use is put back 8 × 24 × 3600 × 1000 = 691,200,000 ms, so the apps, never
        // opened, count as unused over that span.
        AppPrefs.getInstance(app).setFirstIntoTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 5, 5);
        // the home's Tools button, the tools screen's Clean now, the scan and clean
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(R.id.btn_bar_tools).performClick();
        Activity tools = HomeKit.start(shadowOf(home).getNextStartedActivity());
        tools.findViewById(R.id.clean_now_btn).performClick();
        FastCleanActivity clean = (FastCleanActivity) HomeKit.start(shadowOf(tools).getNextStartedActivity());
        CleanTestSupport.waitFor(() -> bottom(clean) instanceof TrashCleanCompleteFragment);

        TextView unused = bottom(clean).getView().findViewById(R.id.scan_complete_trash_txt);
        // 2 × 1,610,612,736 = 3,221,225,472 bytes, exactly 3 × 1024³, which shows as 3GB.
        assertEquals("3GB", unused.getText().toString());
    }
}
