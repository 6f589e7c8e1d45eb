/*
 * Drives CleanActivity on a fresh device tree with StoreServer started. Each test first seeds
 * files through CleanTestSupport and then builds the activity. It polls shown() until the scan
 * result fragment fills the container. Where a test cleans, it taps the clean button, waits for
 * the completion fragment and then checks which seeded files are still on disk. Tests must start
 * StoreServer and seed their files before building the activity, because the scan begins during
 * the activity's setup.
 */
package com.baidu.androidstore.tools.clean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.clean.CleanTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import storeserver.StoreServer;

/**
 * The package clean: the installation packages on the storage are listed in groups, and the chosen
 * ones are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    /** The screens' wave and progress animations keep running; later tests need NineOldAndroids free. */
    @After
    public void stopAnimations() {
        // JUnit runs @After methods after every test, including a failing one, so running
        // animations are cleared even when an assertion has thrown.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Returns null while the container holds no fragment yet. The instanceof checks in the waits
     * are then false, so a wait keeps polling instead of throwing.
     */
    private static Fragment shown(CleanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void brokenPackagesAreListedPreselectedAndDeleted() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        // Only the .apk under Download is expected to go. The .jpg in DCIM is not a package and
        // must be left, which shows the clean removes only the files it listed.
        File broken = CleanTestSupport.file(root, "Download/broken.apk", 4096);
        File photo = CleanTestSupport.file(root, "DCIM/photo.jpg", 1000);

        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the scan
        // starts as it would on a real screen.
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        CleanTestSupport.waitFor(() -> shown(activity) instanceof PackageScanResultFragment);
        // The button is looked up in the result fragment's own view, not the activity's, because
        // it belongs to that screen.
        shown(activity).getView().findViewById(R.id.clean_button).performClick();
        CleanTestSupport.waitFor(() -> shown(activity) instanceof CleanCompleteFragment);

        assertFalse(broken.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void aScanEndingAfterTheScreenWentToTheBackgroundShowsItsResultOnReturn() throws Exception {
        File root = CleanTestSupport.freshDevice();
        StoreServer.start();
        CleanTestSupport.file(root, "Download/broken.apk", 4096);

        org.robolectric.android.controller.ActivityController<CleanActivity> controller =
                Robolectric.buildActivity(CleanActivity.class).create().start().postCreate(null).resume();
        final CleanActivity activity = controller.get();
        // the user leaves the screen before its scan has run: the scan ends after the state was saved
        controller.pause().saveInstanceState(new android.os.Bundle()).stop().visible();
        CleanTestSupport.waitFor(() -> shown(activity) instanceof PackageScanResultFragment);
        controller.restart().start().resume();
        // The result fragment must be resumed after the return, not merely attached while the
        // screen was stopped.
        assertTrue(shown(activity).isResumed());
    }

    @Test
    public void theDownloadOfAnIgnoredUpdateIsNotListedAsTrash() throws Exception {
        File root = CleanTestSupport.freshDevice();
        AppKit.freshManagers();
        StoreServer.start();
        File broken = CleanTestSupport.file(root, "Download/broken.apk", 4096);
        File update = CleanTestSupport.file(root, "Download/pocketnotes_22.apk", 4096);
        // an update the user downloaded and then ignored
        AppManager updates = AppManager.getInstance(RuntimeEnvironment.getApplication());
        AppUpdateInfo notes = new AppUpdateInfo();
        notes.setPackageName("com.example.pocketnotes");
        notes.setNewVersionCode(22);
        // The packageId is the key used both for the update map and for ignoreUpdate. savePath
        // ties the seeded file to that ignored update so the scan can recognise it.
        notes.setPackageId("com.example.pocketnotes@22");
        notes.savePath = update.getAbsolutePath();
        updates.getUpdateApps().put(notes.packageId, notes);
        updates.ignoreUpdate(notes.packageId);

        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        CleanTestSupport.waitFor(() -> shown(activity) instanceof PackageScanResultFragment);
        shown(activity).getView().findViewById(R.id.clean_button).performClick();
        CleanTestSupport.waitFor(() -> shown(activity) instanceof CleanCompleteFragment);

        assertFalse(broken.exists());
        // broken.apk, in the same Download folder, is deleted while this file stays, so the
        // exclusion is made per file, not per folder.
        assertTrue(update.exists());
    }
}
