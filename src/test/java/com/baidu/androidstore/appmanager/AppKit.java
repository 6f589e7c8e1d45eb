package com.baidu.androidstore.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.downloads.DownloadDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/**
 * Test helper for the app-management tests: fresh app singletons for each test's application,
 * waiting on the main looper, packages put on the phone, and reading what the servers' replacement serves.
 */
public final class AppKit {

    public static void freshManagers() {
        // The startup's delayed tasks run when a test waits long enough; its upgrade check reads
        // the app's signature, which an installed package always has.
        TestStatics.sign(org.robolectric.RuntimeEnvironment.getApplication());
        // The app's database helper too: otherwise an earlier test's rows are still there.
        TestStatics.clear(com.baidu.androidstore.database.AppDatabase.class, "instance");
        TestStatics.clear(AppDownloadManager.class, "sInstance");
        TestStatics.clear(AppManager.class, "instance");
        TestStatics.clear(AppInstallManager.class, "instance");
        TestStatics.clear(AppStateManager.class, "instance");
        TestStatics.clear(DownloadDispatcher.class, "instance");
        TestStatics.clear(AppTaskManager.class, "instance");
    }

    /** Puts a package on the phone as the system has it installed; versionName and label may be null. */
    public static PackageInfo install(Context context, String packageName, int versionCode, String versionName, String label) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.versionCode = versionCode;
        pkg.versionName = versionName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        pkg.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        return pkg;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        TestStatics.await(30, condition);
    }

    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
