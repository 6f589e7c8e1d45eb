package com.baidu.androidstore.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.cards.plugin.PluginCardManager;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.plugin.db.PluginDatabaseHelper;
import com.baidu.androidstore.plugin.db.PluginTable;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.StorageFileUtils;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: PluginManager lists the card plugins (Plugin/GetPlugin, over https), downloads one,
 * checks its MD5 and its certificate; the replacement's plugin has the right MD5 but not the store's signing
 * certificate, so it is refused: dropped from plugin.db and deleted, and its card type shows the
 * placeholder card.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCardTest {

    private Application app;

    @Before
    public void setUp() {
        app = HomeKit.prepare();
        TestStatics.clear(PluginDatabaseHelper.class, "sSharedInstance");
        PluginManager.getInstance().reset();
        PluginManager.getInstance().init(app);
    }

    private static List<PluginFileInfo> listPlugins(Context context) throws Exception {
        ObtainPluginListTask task = new ObtainPluginListTask(context);
        Thread t = new Thread(() -> HttpTaskManager.getInstance().executeBlocking(task));
        t.start();
        t.join(20000);
        return task.getPlugins();
    }

    private String branch() {
        return LocaleManager.normalizeLanguage(LocaleManager.getCountryCode(app));
    }

    @Test
    public void aPluginWithoutTheStoresCertificateIsRefused() throws Exception {
        // init (as the delayed start-up task calls it) lists the plugins and downloads the new one
        assertTrue(HomeKit.idleUntil(20, () -> PluginTable.getAllPlugins(app, branch()).size() == 1));
        PluginFileInfo stored = PluginTable.getAllPlugins(app, branch()).get(0);
        assertEquals("store_card", stored.name);
        PluginManager manager = PluginManager.getInstance();
        PluginFolder folder = manager.findFolder(stored.type);
        assertNotNull(folder);
        File file = new File(stored.filePath);
        assertTrue(file.exists());
        // the download is whole: its MD5 is the listed one
        PluginFileInfo listed = listPlugins(app).get(0);
        assertEquals(listed.md5, stored.md5);
        assertTrue(StorageFileUtils.isFileHashEqual(file, stored.md5));
        // a changed or missing file fails the MD5 check
        File changed = new File(app.getFilesDir(), "changed.apk");
        java.nio.file.Files.write(changed.toPath(), new byte[] {1, 2, 3});
        listed.filePath = changed.getPath();
        assertFalse(manager.checkPluginIsValid(folder, listed));
        listed.filePath = new File(app.getFilesDir(), "missing.apk").getPath();
        assertFalse(manager.checkPluginIsValid(folder, listed));

        // loading checks it again, MD5 then certificate, and refuses it
        assertFalse(manager.checkPluginIsValid(folder, stored));
        manager.loadPluginsFromDb();
        assertTrue(PluginTable.getAllPlugins(app, branch()).isEmpty());
        assertFalse(file.exists());
        assertTrue(folder.getPlugins().isEmpty());

        // so the list's card of that type is the placeholder card
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PluginCardManager.getInstance().isPluginExist("600"));
        assertEquals("PlaceholderPluginCard",
                PluginCardManager.getInstance().createPluginCard(activity, "600").getClass().getSimpleName());

        // asked for again (as a later list does), the plugin is downloaded again
        manager.downloadPlugin(folder, listPlugins(app).get(0));
        assertTrue(HomeKit.idleUntil(20, () -> PluginTable.getAllPlugins(app, branch()).size() == 1));
    }

    @Test
    public void aPluginDownloadFromAServerThatNeverAnswersFails() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            final Socket[] accepted = new Socket[1];
            new Thread(() -> {
                try {
                    accepted[0] = silent.accept();
                } catch (Exception ignored) {
                }
            }).start();
            final CountDownLatch failed = new CountDownLatch(1);
            PluginDownloadManager.PluginDownloadInfo info = new PluginDownloadManager.PluginDownloadInfo();
            info.key = "silent";
            info.url = "http://127.0.0.1:" + silent.getLocalPort() + "/silent.apk";
            info.savePath = new File(app.getFilesDir(), "silent.apk").getPath();
            info.md5 = "00";
            info.listener = new PluginDownloadManager.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(PluginDownloadManager.PluginDownloadInfo info) {
                }

                @Override
                public void onDownloadFailed(PluginDownloadManager.PluginDownloadInfo info) {
                    failed.countDown();
                }
            };
            PluginDownloadManager.sharedInstance().download(info);
            try {
                // the server took the connection and says nothing: the download gives up
                assertTrue(failed.await(45, TimeUnit.SECONDS));
            } finally {
                if (accepted[0] != null) {
                    accepted[0].close();
                }
            }
        }
    }
}
