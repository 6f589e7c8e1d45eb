/*
 * Tests the channel check on a fresh install. Install time is taken from the native library
 * folder's modification time, and the channel and package come from the asset "package". check
 * opens the package's detail screen, whose data comes from the local StoreServer. needsUpdate then
 * counts a channel as handled when the external marker file or the prefs record it, and never asks
 * for an update on an install older than five minutes.
 */
package com.baidu.androidstore.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ui.AppDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class DistributionCheckerTest {

    private Intent started;

    @Test
    public void onlyANewChannelOnAFreshInstallOpensTheApp() throws Exception {
        StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HttpTaskManager.getInstance().initContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The native library folder's time stands for the install time.
        File libs = new File(app.getFilesDir(), "lib");
        libs.mkdirs();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = libs.getPath();
        // A channel build carries the asset "package": <channel>_<package>.
        File assets = new File(app.getCacheDir(), "channel.zip");
        // The asset "package" is packed into a zip under assets/ and added as an asset path, so
        // the app's AssetManager can open it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            zip.putNextEntry(new ZipEntry("assets/package"));
            zip.write("ch01_com.example.pocketnotes".getBytes("UTF-8"));
        }
        app.getAssets().addAssetPath(assets.getPath());
        DistributionChecker checker = DistributionChecker.getInstance();

        // The home screen's check opens the package's detail, which finds the app.
        checker.check(app);
        // Polls until an activity start is recorded; the result goes into a field because a lambda
        // cannot assign a local variable.
        TestStatics.await(30, () -> (started = shadowOf(app).getNextStartedActivity()) != null);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, started).setup().get();
        // the header joins the screen once the app's data is bound
        TestStatics.await(30, () -> detail.findViewById(R.id.tv_app_detail_name) != null
                && "Pocket Notes".equals(((TextView) detail.findViewById(R.id.tv_app_detail_name)).getText().toString()));

        // The channel is kept in the shared marker file and in the prefs; either means handled.
        assertFalse(checker.needsUpdate(app, "com.example.pocketnotes", "ch01"));
        File marker = new File(Environment.getExternalStorageDirectory(), "baidu/AndroidStore/.MM_Distribution");
        // With the marker gone, the prefs alone still mark ch01 as handled, while ch02 is in
        // neither place and so needs an update.
        marker.delete();
        assertFalse(checker.needsUpdate(app, "com.example.pocketnotes", "ch01"));
        assertTrue(checker.needsUpdate(app, "com.example.pocketnotes", "ch02"));
        FileWriter writer = new FileWriter(marker);
        writer.write("ch02");
        writer.close();
        // Writing "ch02" into the marker makes ch02 count as handled, even though the prefs do not
        // hold it.
        assertFalse(checker.needsUpdate(app, "com.example.pocketnotes", "ch02"));

        // And an install older than five minutes.
        marker.delete();
        // Ten minutes ago is past the five-minute window, so even a channel recorded nowhere needs
        // no update.
        libs.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000L);
        assertFalse(checker.needsUpdate(app, "com.example.pocketnotes", "ch02"));
    }
}
