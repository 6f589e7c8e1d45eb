package com.baidu.androidstore.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.baidu.androidstore.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DistributionCheckerTest {

    @Test
    public void onlyANewChannelOnAFreshInstallOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The native library folder's time stands for the install time.
        File libs = new File(app.getFilesDir(), "lib");
        libs.mkdirs();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = libs.getPath();
        DistributionChecker checker = DistributionChecker.getInstance();

        assertTrue(checker.needsUpdate(app, "com.example.game", "ch01"));

        // The same channel in the shared marker file means it was handled before.
        File marker = new File(Environment.getExternalStorageDirectory(), "baidu/AndroidStore/.MM_Distribution");
        FileWriter writer = new FileWriter(marker);
        writer.write("ch01");
        writer.close();
        assertFalse(checker.needsUpdate(app, "com.example.game", "ch01"));

        // So does the same channel in the prefs.
        marker.delete();
        AppConfig.getInstance(app).setWapDistApp("ch01");
        assertFalse(checker.needsUpdate(app, "com.example.game", "ch01"));
        assertTrue(checker.needsUpdate(app, "com.example.game", "ch02"));

        // And an install older than five minutes.
        libs.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000L);
        assertFalse(checker.needsUpdate(app, "com.example.game", "ch02"));
    }
}
