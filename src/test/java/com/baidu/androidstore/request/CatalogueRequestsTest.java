/*
 * Each test runs an app request task through run, which fails unless TaskResult reports success
 * code 0, and then reads the models the task parsed. setUp starts the StoreServer and gives
 * HttpTaskManager the Robolectric application before every test.
 */
package com.baidu.androidstore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskResult;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * The store API jobs through the app's own request classes, run by HttpTaskManager and answered
 * by the servers' replacement from its catalogue (stubs/server/catalogue.json): an app list paged
 * by the positions the answer hands back, a search by words, and the update check of the
 * installed packages.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRequestsTest {
    private Context context;

    /**
     * On failure success is null, so the message carries the failure code to show why the task
     * failed.
     */
    private static void run(JsonHttpTask task) throws Exception {
        TaskResult result = TaskResult.run(task);
        assertEquals("task failed with " + result.failure, Integer.valueOf(0), result.success);
    }

    @Before
    public void setUp() {
        StoreServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpTaskManager.getInstance().initContext(context);
    }

    @Test
    public void categoryListPagesOnFromTheReturnedPosition() throws Exception {
        // Paging starts at position 0 with pages of three apps, as the first page's size shows.
        PagingConfig paging = new PagingConfig(0, 0, 3, true);
        Set<String> names = new HashSet<>();
        List<String> order = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            AppListTask task = new AppListTask(context);
            task.setCate("201");
            task.setPaging(paging);
            run(task);
            for (AppInfoOv app : task.getApps()) {
                assertEquals("Puzzle", app.getCateName());
                // The set catches repeats: five distinct names over two pages means the second
                // page repeated none of the first.
                names.add(app.getName());
                order.add(app.getName());
            }
            // The next task continues from the paging this answer returned, which holds the
            // position the server handed back.
            paging = task.getPaging();
        }
        // The catalogue's five puzzle games, most downloaded first, in a page of three and one of two.
        assertEquals(5, names.size());
        assertEquals("Jewel Swap", order.get(0));
        // Three apps then two leave the position at 3 + 2 = 5 with nothing more.
        assertEquals(5, paging.getDefaultPos());
        assertFalse(paging.isHasMore());
    }

    @Test
    public void searchFindsTheAppsWhoseWordsStartWithTheQuery() throws Exception {
        SearchTask task = new SearchTask(context, 0, "race", true);
        // The answer is parsed into AppInfoOv items by this parser; the loop below casts each
        // item.
        task.setResultParser(new HomeOvParser());
        run(task);
        Set<String> names = new HashSet<>();
        for (Object item : task.getSearchResult().getItems()) {
            names.add(((AppInfoOv) item).getName());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Turbo Road", "Boat Rush", "Kart Cup")), names);
        // Three matches leave the next position at 3.
        assertEquals(3, task.getPageInfo().getDefaultPos());
    }

    @Test
    public void updateCheckListsTheInstalledAppsWithANewerVersion() throws Exception {
        // Version 1 sits below the catalogue's version, so an update is expected; 999 sits above
        // it, so none is.
        install("com.example.blockdrop", 1);
        install("com.example.chesscoach", 999);
        List<AppUpdateInfo> updates = new ArrayList<>();
        run(new CheckAppUpdateTask(context, updates));

        List<String> packages = new ArrayList<>();
        for (AppUpdateInfo update : updates) {
            packages.add(update.getPackageName());
        }
        assertTrue(packages.toString(), packages.contains("com.example.blockdrop"));
        assertFalse(packages.contains("com.example.chesscoach"));
        AppUpdateInfo blockDrop = updates.get(packages.indexOf("com.example.blockdrop"));
        assertTrue(blockDrop.getNewVersionCode() > 1);
    }

    /**
     * Registers the package with the shadow package manager, then tells AppInstallManager, so the
     * update check counts it among the installed apps.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The version name follows from the code, e.g. 1 becomes "1.0".
        info.versionName = versionCode + ".0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        AppInstallManager.getInstance(context).onPackageAdded(packageName);
    }
}
