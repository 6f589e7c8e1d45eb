/*
 * DownloadDao and UpgradeDao queue their writes on BaseDao's executor, so each test queues its
 * saves and deletes, calls drain, and only then reads back. loadAll and loadUpgrade fill the
 * objects passed in directly. Download tasks are keyed by source key: loadAll splits them into a
 * running map and a finished map, and takes the downloaded byte count from the file at savePath.
 * Upgrades are keyed by signature: a second save under the same signature is what a later load
 * returns, and a delete leaves the load with nothing.
 */
package com.baidu.androidstore.cache.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.upgrade.UpgradeExtInfo;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DownloadDao keeps the download tasks in the downloads table: one row a source key, loaded back
 * into running and finished tasks, with the progress taken from the file on disk. UpgradeDao keeps
 * the store's own upgrade found by each check, one row a signature.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpgradeDaoTest {

    /**
     * Queues a countdown behind the work already queued. When tasks run in queue order, the latch
     * opens only after all of that work is done. The test fails if that takes more than 10 s.
     */
    private static void drain() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        BaseDao.executeSafely(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * packageName is the key up to its '@'. A key without '@' makes substring throw, because
     * indexOf gives -1.
     */
    private static AppDownloadTask task(String key, String path, long total, AppState state, int status) {
        AppDownloadTask task = new AppDownloadTask();
        task.sourceKey = key;
        task.packageName = key.substring(0, key.indexOf('@'));
        task.savePath = path;
        task.totalBytes = total;
        task.setState(state);
        task.setStatus(status);
        return task;
    }

    @Test
    public void savedTasksLoadBackAsRunningAndFinished() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File part = new File(context.getCacheDir(), "part.apk");
        // 512 zero bytes stand on disk as the part downloaded so far.
        Files.write(part.toPath(), new byte[512]);
        DownloadDao dao = new DownloadDao(context);
        AppDownloadTask running = task("com.example.a@1", part.getPath(), 2048, AppState.DOWNLOADING, 1);
        dao.save(running);
        // An installing task with an empty save path and status 2, the status removed later by
        // deleteByStatus.
        dao.save(task("com.example.b@2", "", 100, AppState.INSTALLING, 2));
        running.newVersionName = "1.1";
        // The second save under the same key replaces the first: one running task loads back,
        // carrying the later newVersionName.
        dao.save(running);
        drain();

        ConcurrentHashMap<String, AppDownloadTask> tasks = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, AppDownloadTask> finished = new ConcurrentHashMap<>();
        dao.loadAll(tasks, finished);
        assertEquals(1, tasks.size());
        AppDownloadTask loaded = tasks.get("com.example.a@1");
        assertEquals("com.example.a", loaded.packageName);
        assertEquals("1.1", loaded.newVersionName);
        assertEquals(512, loaded.downloadedBytes);
        // 512 bytes on disk out of 2048 total gives 512 * 100 / 2048 = 25.
        assertEquals(25, loaded.progress);
        assertEquals(AppState.DOWNLOADING, loaded.getState());
        // An installing task is stored as finished.
        assertEquals(AppState.FINISH, finished.get("com.example.b@2").getState());

        // Removes the status-2 task only; the running task has status 1 and stays.
        dao.deleteByStatus(2);
        drain();
        tasks.clear();
        finished.clear();
        dao.loadAll(tasks, finished);
        assertEquals(1, tasks.size());
        assertEquals(0, finished.size());
    }

    @Test
    public void upgradeFoundByACheckIsKeptUnderItsSignature() throws Exception {
        // Built with a null second argument; the test never waits on a callback, only on drain.
        UpgradeDao dao = new UpgradeDao(RuntimeEnvironment.getApplication(), null);
        UpgradeFileInfo info = new UpgradeFileInfo();
        info.signature = "check-1";
        info.version = "2.0";
        info.versionCode = 20;
        info.fileSize = 4096;
        info.fileMd5 = "abc";
        info.features = new HashMap<String, List<String>>();
        info.features.put("en_US", Arrays.asList("Faster", "Smaller"));
        info.extInfo = new UpgradeExtInfo();
        info.extInfo.packageId = "10001";
        info.extInfo.checkMd5 = true;
        info.forceInfos = new SparseArray<>();
        info.ready = true;
        dao.saveAsync(info);
        info.version = "2.1";
        // The object is changed between the two queued saves; the later load reads "2.1".
        dao.saveAsync(info);
        drain();

        // loadUpgrade fills the object it is given, here a blank one, so every value asserted
        // below comes from the stored row.
        UpgradeFileInfo loaded = new UpgradeFileInfo();
        dao.loadUpgrade("check-1", loaded);
        assertEquals("2.1", loaded.version);
        assertEquals(20, loaded.versionCode);
        assertEquals(4096, loaded.fileSize);
        assertEquals("abc", loaded.fileMd5);
        assertEquals(Arrays.asList("Faster", "Smaller"), loaded.features.get("en_US"));
        assertEquals("10001", loaded.extInfo.packageId);
        assertTrue(loaded.extInfo.checkMd5);
        assertTrue(loaded.ready);

        dao.deleteAsync("check-1");
        drain();
        UpgradeFileInfo gone = new UpgradeFileInfo();
        // With no row under the signature, loadUpgrade leaves the blank object untouched, so
        // version stays null.
        dao.loadUpgrade("check-1", gone);
        assertNull(gone.version);
    }
}
