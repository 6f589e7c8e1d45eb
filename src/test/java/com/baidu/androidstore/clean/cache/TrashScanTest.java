/*
 * Runs the junk scan and clean over a device that CleanTestSupport resets for each test, with
 * StoreServer started and com.example.demo installed as uid 10100. scan runs startScan on a thread
 * of its own while the test thread pumps the main looper until onEnd. The collector from the
 * returned handler is then read type by type. The first test lays out files of every junk kind, a
 * 3 MB app cache and a cached background process. It then cleans and checks which files are gone.
 * The second points the HTTP proxy port at a closed port, so only local rules can find leftovers.
 * The third marks memory as just cleaned and expects no memory item.
 */
package com.baidu.androidstore.clean.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Process;
import android.os.storage.StorageManager;

import com.baidu.androidstore.clean.CleanTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import storeserver.StoreServer;

/**
 * Junk scan and clean over files laid out on the external storage, as the junk clean screen runs
 * them: TrashManager.startScan(callback, true, false, 1), then cleanTrash(false, listener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrashScanTest.ProcessMemoryShadow.class)
public class TrashScanTest {

    /** Each running process uses 2 MB (proportional set size). */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        /**
         * Gives one MemoryInfo per pid with otherPss 2048 kB, which the first test expects back as
         * an APP_MEM size of 2048 * 1024 bytes.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = 2048;
            }
            return infos;
        }
    }

    /**
     * One object serves as the scan callback and as the clean listener. ended and cleaned are
     * volatile because the app's threads set them while the test thread polls them in waitFor.
     */
    static final class Recorder implements TrashCallback, ProgressListener {
        volatile boolean ended;
        volatile boolean cleaned;
        volatile long cleanedSize;
        final List<String> found = new ArrayList<String>();

        public void onStart() {
        }

        public void onTypeFound(TrashType type) {
        }

        public void onCancel(boolean requested) {
        }

        public void onItem(boolean appStart, TrashType type, long size) {
        }

        public void onEntry(boolean success, String fileName, int status, long size) {
        }

        /**
         * Synchronized because found is a plain ArrayList. Each entry reads "TYPE path", the form
         * the first test looks for.
         */
        public synchronized void onDetail(boolean deep, String path, long size, TrashType type, int count) {
            found.add(type + " " + path);
        }

        public void onEnd() {
            ended = true;
        }

        public void onPause(boolean requested) {
        }

        public void onResult(boolean notCancelled) {
        }

        public void onProgress(int percent, long used, TrashType type) {
        }

        /**
         * The count passed in becomes cleanedSize, which the first test checks against the sizes
         * of the deleted files.
         */
        public void onFinished(long count, boolean isLow) {
            cleanedSize = count;
            cleaned = true;
        }

        public void onDone() {
        }
    }

    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = CleanTestSupport.freshDevice();
        StoreServer.start();
        install("com.example.demo", 10100);
    }

    /**
     * Registers the package under the given uid, with an empty file on disk as its sourceDir.
     */
    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // an existing package file, so the app's icon can be read
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        try {
            apk.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * startScan runs on its own thread because waitFor has to pump the main looper on the test
     * thread. The one-slot array carries the handler out of the Runnable. join after onEnd makes
     * sure startScan has returned, so handler[0] is set and visible.
     */
    private TrashScanHandler scan(final Recorder recorder) throws Exception {
        final TrashScanHandler[] handler = new TrashScanHandler[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                handler[0] = TrashManager.getInstance(context).startScan(recorder, true, false, 1);
            }
        });
        thread.start();
        CleanTestSupport.waitFor(() -> recorder.ended);
        thread.join();
        return handler[0];
    }

    /**
     * A null item list gives an empty set, so contains checks simply fail.
     */
    private static Set<String> paths(List<TrashItem> items) {
        Set<String> paths = new HashSet<String>();
        if (items != null) {
            for (TrashItem item : items) {
                paths.add(item.filePath);
            }
        }
        return paths;
    }

    @Test
    public void scanFindsJunkOfEveryKindAndCleanDeletesTheSelectedOnly() throws Exception {
        // app trash of an installed app (local rule)
        File demoCache = CleanTestSupport.file(root, "demoapp/cache/a.dat", 4096);
        // Lies outside demoapp/cache; the clean must leave it in place.
        File demoData = CleanTestSupport.file(root, "demoapp/important.txt", 100);
        // leftovers of uninstalled apps: local rule, and a folder the cleaner cloud knows
        File oldGame = CleanTestSupport.file(root, "oldgame/data/save.bin", 8192);
        File chat = CleanTestSupport.file(root, "chatapp/cache/thumbs/c.bin", 2048);
        // system junk
        File log = CleanTestSupport.file(root, "logs/app.log", 300);
        File tmp = CleanTestSupport.file(root, "tmp/x.tmp", 200);
        File apk = CleanTestSupport.file(root, "Download/old.apk", 5000);
        File thumb = CleanTestSupport.file(root, "DCIM/.thumbnails/t.jpg", 700);
        // Nested empty folders; the inner one is the path expected under EMPTY_FOLDER.
        File empty = new File(root, "empty/inner");
        assertTrue(empty.mkdirs());
        // a large file: listed for the space clean, not cleaned here
        File movie = CleanTestSupport.file(root, "movies/big.mp4", 12L * 1024 * 1024);
        // app cache and a running background app
        StorageStats stats = new StorageStats();
        // 3 MB of cache for com.example.demo, expected back unchanged as the APP_CACHE item's
        // size.
        stats.cacheBytes = 3 * 1024 * 1024;
        StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(ssm).addStorageStats(StorageManager.UUID_DEFAULT, "com.example.demo", Process.myUserHandle(), stats);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                "com.example.demo", 4321, new String[]{"com.example.demo"});
        proc.uid = 10100;
        // A cached process with the installed app's uid 10100, the one that gets its memory item.
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(proc));

        Recorder recorder = new Recorder();
        TrashScanHandler handler = scan(recorder);
        TrashCollector collector = handler.getTrashManager();

        // App trash is reported as the demoapp/cache folder, not as the file inside it.
        assertTrue(paths(collector.getItems(TrashType.APP_TRASH_FILE, false)).contains(new File(root, "demoapp/cache").getAbsolutePath()));
        Set<String> leftovers = paths(collector.getItems(TrashType.UNINSTALLED_APP, false));
        assertTrue(leftovers.contains(oldGame.getParentFile().getAbsolutePath()));
        assertTrue(leftovers.contains(new File(root, "chatapp/cache").getAbsolutePath()));
        assertEquals(1, collector.getItems(TrashType.LOG_FILE, false).size());
        assertEquals(1, collector.getItems(TrashType.TEMP_FILE, false).size());
        assertTrue(paths(collector.getItems(TrashType.APK_FILE, false)).contains(apk.getAbsolutePath()));
        assertTrue(paths(collector.getItems(TrashType.THUMBNAIL, false)).contains(thumb.getAbsolutePath()));
        assertTrue(paths(collector.getItems(TrashType.EMPTY_FOLDER, false)).contains(empty.getAbsolutePath()));
        TrashItem cache = collector.getItems(TrashType.APP_CACHE, false).get(0);
        assertEquals("com.example.demo", cache.pkgName);
        assertEquals(3 * 1024 * 1024, cache.size);
        TrashItem memory = collector.getItems(TrashType.APP_MEM, false).get(0);
        assertEquals(2048 * 1024L, memory.size);
        // large files go to the space clean's (app) side and start unselected
        TrashItem large = collector.getItems(TrashType.LARGE_FILE, true).get(0);
        assertEquals(movie.getAbsolutePath(), large.filePath);
        assertFalse(large.selected);
        assertTrue(recorder.found.contains("LOG_FILE " + log.getAbsolutePath()));
        // the screen groups each reported item by its type
        assertTrue(recorder.found.contains("APP_TRASH_FILE " + demoCache.getParentFile().getAbsolutePath()));

        // Cleans what is selected; the large file starts unselected, so it is kept.
        handler.cleanTrash(false, recorder);
        CleanTestSupport.waitFor(() -> recorder.cleaned);

        assertFalse(demoCache.exists());
        assertTrue(demoData.exists());
        assertFalse(oldGame.exists());
        assertFalse(chat.exists());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
        assertFalse(apk.exists());
        assertFalse(thumb.exists());
        assertFalse(empty.exists());
        assertTrue(movie.exists());
        // The shadow records the package passed to killBackgroundProcesses, here the running demo
        // app.
        assertEquals("com.example.demo", shadowOf(am).getBackgroundPackage());
        // The deleted files add up to 4096 + 8192 + 2048 + 300 + 200 + 5000 + 700 = 20536 bytes;
        // the reported size must be at least that.
        assertTrue(recorder.cleanedSize >= 4096 + 8192 + 2048 + 300 + 200 + 5000 + 700);
        // Cleaned items are removed from the collector, so the log type is empty afterwards.
        assertTrue(collector.getItems(TrashType.LOG_FILE, false).isEmpty());
    }

    @Test
    public void scanEndsWithLocalRulesWhenTheCleanerCloudCannotBeReached() throws Exception {
        CleanTestSupport.file(root, "oldgame/data/save.bin", 8192);
        CleanTestSupport.file(root, "chatapp/cache/thumbs/c.bin", 2048);
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 and closing at once gives a port that has nothing listening on it.
        // Connections that go through the proxy settings are then refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        try {
            Recorder recorder = new Recorder();
            TrashCollector collector = scan(recorder).getTrashManager();
            Set<String> leftovers = paths(collector.getItems(TrashType.UNINSTALLED_APP, false));
            // The local rule still finds the uninstalled game's data folder, while the chat
            // folder, known only to the cloud, is not reported.
            assertTrue(leftovers.contains(new File(root, "oldgame/data").getAbsolutePath()));
            assertFalse(leftovers.contains(new File(root, "chatapp/cache").getAbsolutePath()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void memoryCleanedMinutesAgoIsNotOfferedAgain() throws Exception {
        // Memory cleaned just now, with the demo app listed among the cleaned packages.
        com.baidu.androidstore.clean.net.TrashPrefs.setMemTrashLastCleanedTime(context, System.currentTimeMillis());
        com.baidu.androidstore.clean.net.TrashPrefs.setCleanedPackages(context, Arrays.asList("com.example.demo"));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                "com.example.demo", 4321, new String[]{"com.example.demo"});
        proc.uid = 10100;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(proc));

        Recorder recorder = new Recorder();
        TrashCollector collector = scan(recorder).getTrashManager();

        // getItems gives null, not an empty list, for a type with nothing found.
        assertNull(collector.getItems(TrashType.APP_MEM, false));
    }
}
