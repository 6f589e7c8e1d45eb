package com.baidu.androidstore.clean;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;
import com.baidu.androidstore.clean.cache.CollectorHolder;
import com.baidu.androidstore.clean.cache.FileInfoCache;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.media.query.WhiteListStore;
import com.baidu.androidstore.clean.media.scan.MediaScanner;
import com.baidu.androidstore.clean.net.NetworkUtils;
import com.baidu.androidstore.clean.prefs.AntivirusPrefs;
import com.baidu.androidstore.clean.process.control.AppControlManager;
import com.baidu.androidstore.clean.scan.cache.stats.queue.RecordQueue;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TextRecordQueue;
import com.baidu.androidstore.clean.scan.manager.CleanManager;
import com.baidu.androidstore.clean.scan.task.ScanCache;
import com.baidu.androidstore.clean.stat.CommonParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper of the clean part: a fresh clean engine per test (its singletons hold the previous
 * test's application), a mounted external storage to lay files out on, and a media store that
 * lists nothing.
 */
public final class CleanTestSupport {

    private CleanTestSupport() {
    }

    /** Clears the engine's singletons and mounts the external storage; returns its root. */
    public static File freshDevice() {
        TestStatics.clear(TrashManager.class, "instance");
        TestStatics.clear(TrashPrefs.class, "prefs", "context");
        TestStatics.clear(com.baidu.androidstore.clean.net.TrashPrefs.class, "prefs");
        TestStatics.clear(AntivirusPrefs.class, "prefs");
        TestStatics.clear(CleanDatabaseHelper.class, "instance");
        TestStatics.clear(WhiteListStore.class, "instance");
        TestStatics.clear(CleanItemCache.class, "instance");
        TestStatics.clear(AppInfoProvider.class, "instance");
        TestStatics.clear(ScanCache.class, "instance");
        TestStatics.clear(CleanManager.class, "instance");
        TestStatics.clear(FileInfoCache.class, "instance");
        TestStatics.clear(CollectorHolder.class, "instance");
        TestStatics.clear(AppControlManager.class, "sInstance");
        TestStatics.clear(MediaScanner.class, "instance");
        TestStatics.clear(NetworkUtils.class, "connectivityManager");
        TestStatics.clear(CommonParams.class, "cache");
        TestStatics.clear(RecordQueue.class, "instance");
        // animations an earlier test left running would keep NineOldAndroids from starting new ones
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        TestStatics.clear(TextRecordQueue.class, "instance");
        // the app is signed (the start's upgrade check reads its signature)
        Context context = RuntimeEnvironment.getApplication();
        TestStatics.sign(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(NoMediaProvider.class, "media");
        // 400 MB storage with 200 MB free, 400 MB data partition with 240 MB free
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 60000);
        return root;
    }

    /** A file of that many bytes (sparse), with its folders. */
    public static File file(File root, String path, long size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(size);
        raf.close();
        return file;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until done holds; at most 30 s of wall
     * time, since the work runs on the app's own threads too.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media store of a device with no pictures or videos: every query is empty. */
    public static class NoMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
