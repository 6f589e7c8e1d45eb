/*
 * Drives package broadcasts through a Robolectric app and checks what the install bookkeeping
 * makes of them: which package@versionCode keys the in-memory lists hold, which INSTALLED and
 * UNINSTALLED events a state listener hears, and which keys the InstallDao store keeps. Each step
 * installs or deletes the package in the shadow package manager first, then sends the matching
 * broadcast and idles the main looper so the receivers have run before the asserts. Stored keys
 * are polled with AppKit.await, because the store is read afresh each time. Further tests cover a
 * restart whose package list fails, tasks that wait for an install, and a download held back for
 * low storage.
 */
package com.baidu.androidstore.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.cache.userinfo.InstallDao;
import com.baidu.androidstore.model.AppInfoOv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Install state from the package broadcasts: PackageStateReceiver hands them to
 * AppInstallManager, which keeps and stores the installed list and announces INSTALLED and
 * UNINSTALLED for the package's key.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageStateTest {

    private Application app;
    /**
     * The listener appends each event as key then state, e.g. "com.example.dayclock@7 INSTALLED".
     * It is registered with a filter set to INSTALLED and UNINSTALLED, and the first test's
     * expected string holds only those two states.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        // The reset comes before the listener is added, so the listener is added to the state
        // manager that getInstance returns after the reset.
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        AppStateFilter filter = new AppStateFilter();
        filter.setFlags(AppState.INSTALLED, AppState.UNINSTALLED);
        AppStateManager.getInstance(app).addStateListener(
                (key, state) -> heard.add(key + " " + state), filter);
    }

    /**
     * versionCode decides the key suffix the asserts expect: 7 gives "com.example.dayclock@7". It
     * also sets versionName, so 7 gives "1.7".
     */
    private PackageInfo clock(int versionCode) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.dayclock";
        pkg.versionCode = versionCode;
        pkg.versionName = "1." + versionCode;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        return pkg;
    }

    /** Sends the broadcast as the system does. */
    private void broadcast(String action, boolean replacing) {
        // The package name travels in the data URI in "package:" form. EXTRA_REPLACING is the
        // standard Android flag: true marks the ADDED of an upgrade over an installed version, and
        // false marks a first install.
        Intent intent = new Intent(action, Uri.parse("package:com.example.dayclock"));
        intent.putExtra(Intent.EXTRA_UID, 10077);
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        // Idling the main looper runs the receivers and any work they post, so callers can assert
        // straight after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the store through a new InstallDao on each call, not the manager's lists, so it shows
     * only what has been written to the store. Callers poll it because the write can land after
     * the broadcast has been handled.
     */
    private List<String> storedKeys() {
        List<InstalledAppInfo> stored = new ArrayList<InstalledAppInfo>();
        new InstallDao(app).loadAll(stored);
        List<String> keys = new ArrayList<String>();
        for (InstalledAppInfo info : stored) {
            keys.add(info.key);
        }
        return keys;
    }

    @Test
    public void addedReplacedAndRemovedPackagesAreTracked() throws Exception {
        AppInstallManager installs = AppInstallManager.getInstance(app);
        installs.loadAllApps();

        // The package must be in the package manager before the broadcast: the intent names only
        // the package, so the version (7) in the key can only come from the package manager.
        shadowOf(app.getPackageManager()).installPackage(clock(7));
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals(7, installs.getAppInstallByPackage("com.example.dayclock").versionCode);
        assertNotNull(installs.getAppInstall("com.example.dayclock@7"));
        AppKit.await(() -> storedKeys().contains("com.example.dayclock@7"));

        shadowOf(app.getPackageManager()).installPackage(clock(8));
        // A second ADDED with replacing true after version 8 is installed: @7 leaves the list and
        // @8 joins it. The listener hears @8 INSTALLED with no UNINSTALLED for @7, as the expected
        // string below shows.
        broadcast(Intent.ACTION_PACKAGE_ADDED, true);
        assertNull(installs.getAppInstall("com.example.dayclock@7"));
        assertNotNull(installs.getAppInstall("com.example.dayclock@8"));

        shadowOf(app.getPackageManager()).deletePackage("com.example.dayclock");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        assertNull(installs.getAppInstallByPackage("com.example.dayclock"));
        // Three events in order. The replace announces only the new key, and the removal announces
        // the last key, @8.
        assertEquals("[com.example.dayclock@7 INSTALLED, com.example.dayclock@8 INSTALLED,"
                + " com.example.dayclock@8 UNINSTALLED]", heard.toString());

        // The whole stored key list is checked as text, so no key of this package, @7 or @8, may
        // remain.
        AppKit.await(() -> !storedKeys().toString().contains("com.example.dayclock"));
    }

    /** The package manager whose list of installed packages fails while failing is set. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FailingPackageList extends ShadowApplicationPackageManager {
        static boolean failing;

        @Implementation
        @Override
        public List<PackageInfo> getInstalledPackages(int flags) {
            if (failing) {
                throw new RuntimeException("Package manager has died");
            }
            return super.getInstalledPackages(flags);
        }
    }

    @Test
    @Config(shadows = FailingPackageList.class)
    public void aRestartWhosePackageListFailsKeepsTheStoredApps() throws Exception {
        AppInstallManager.getInstance(app).loadAllApps();
        shadowOf(app.getPackageManager()).installPackage(clock(7));
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        AppKit.await(() -> storedKeys().contains("com.example.dayclock@7"));

        // Fresh managers act as a restart. With the package list now throwing, the row stored for
        // @7 is the only source the new manager has for the app.
        AppKit.freshManagers();
        FailingPackageList.failing = true;
        try {
            AppInstallManager installs = AppInstallManager.getInstance(app);
            installs.loadAllApps();
            // The entry is back from the store despite the failed list. Saving afterwards still
            // leaves @7 stored, so the failed list does not wipe the stored apps.
            assertNotNull(installs.getAppInstall("com.example.dayclock@7"));
            installs.saveAppsIfPending();
            assertTrue(storedKeys().contains("com.example.dayclock@7"));
        } finally {
            FailingPackageList.failing = false;
        }
    }

    /** Records AppTaskManager outcomes. */
    static final class TaskCalls implements AppTaskCallback {
        /**
         * Outcomes in call order, each written as the kind, the package and the data object that
         * was passed to addTask.
         */
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onTaskCompleted(String packageName, Object data) {
            seen.add("completed " + packageName + " " + data);
        }

        @Override
        public void onTaskTimeout(String packageName, Object data) {
            seen.add("timeout " + packageName + " " + data);
        }
    }

    @Test
    public void aWaitedForInstallEndsOnTheBroadcastOrTheTimeout() throws Exception {
        AppInstallManager.getInstance(app).loadAllApps();
        AppTaskManager tasks = AppTaskManager.getInstance();
        TaskCalls calls = new TaskCalls();
        // Both tasks wait 120000 ms, which is two minutes. Only dayclock gets an ADDED broadcast
        // in this test.
        tasks.addTask("com.example.dayclock", 120000L, calls, "card 3");
        tasks.addTask("com.example.never", 120000L, calls, "card 4");
        assertTrue(tasks.hasTask("com.example.dayclock"));

        shadowOf(app.getPackageManager()).installPackage(clock(7));
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        // The broadcast completes the dayclock task at once with its data "card 3" and removes it,
        // while com.example.never keeps waiting.
        assertEquals("[completed com.example.dayclock card 3]", calls.seen.toString());
        assertFalse(tasks.hasTask("com.example.dayclock"));

        // Advancing the looper clock by the full 120000 ms fires the timeout of the task still
        // waiting. The count then drops to 0, because both tasks have ended.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120000L));
        assertEquals("[completed com.example.dayclock card 3, timeout com.example.never card 4]",
                calls.seen.toString());
        assertEquals(0, tasks.getTaskCount());
    }

    @Test
    public void aDownloadHeldForLowStorageIsReleasedWhenItsPackageArrives() throws Exception {
        // Clears the dialog manager's static instance so that held packages from an earlier test
        // do not show up in this one.
        TestStatics.clear(StorageDialogManager.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 100000, 2560, 2560); // 10 MiB free
        AppInfoOv info = new AppInfoOv();
        info.setPackageName("com.example.dayclock");
        info.setName("Day Clock");
        info.setVersionCode(7);
        info.setSize(1048576);
        info.setDownloadInner("http://download.appstore.example/public/uploads/apk/com.example.dayclock_7.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Too little room: the download waits behind the clean dialog.
        DownloadUtils.downloadApp(activity, info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The user cleaned; the cleaner's end resumes the download and holds the package.
        ShadowStatFs.registerStats(storage, 100000, 25600, 25600);
        // The stats were re-registered just before this call with 25600 free blocks, ten times the
        // 2560 above, so 100 MiB at the same block size. handleDownloadRequest(true) then ends the
        // cleaner step with that larger free space in place.
        StorageDialogManager.getInstance(app).handleDownloadRequest(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // pendingPackages is private, so it is read by reflection. Its string form lists the held
        // packages.
        Field held = StorageDialogManager.class.getDeclaredField("pendingPackages");
        held.setAccessible(true);
        assertEquals("[com.example.dayclock]", String.valueOf(held.get(StorageDialogManager.getInstance(app))));

        AppInstallManager.getInstance(app).loadAllApps();
        shadowOf(app.getPackageManager()).installPackage(clock(7));
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        // After the package's ADDED broadcast the field reads null, so the assert checks for null
        // rather than for an empty list.
        assertNull(held.get(StorageDialogManager.getInstance(app)));
    }
}
