package com.baidu.androidstore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.cache.userinfo.InstallDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * The Robolectric application, shared by the database singleton, the DAO and the helper below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Set<String> names(SQLiteDatabase db, String sql) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    @Test
    public void freshDatabaseHoldsEveryTableAndInstallsRoundTrip() {
        // The shared singleton database; the upgrade test hands the same instance to its helper.
        SQLiteDatabase db = AppDatabase.getInstance(app).getDatabase();
        assertEquals(26, db.getVersion());
        // containsAll lets the database hold further tables without failing the test.
        assertTrue(names(db, "select name from sqlite_master where type='table'").containsAll(
                Arrays.asList("installs", "downloads", "updates", "category", "upgrade",
                        "appuseinfo", "userinfo")));

        InstalledAppInfo info = new InstalledAppInfo();
        info.packageName = "com.example.game";
        info.key = "com.example.game@12";
        info.versionName = "1.2";
        info.hasLauncher = true;
        InstallDao dao = new InstallDao(app);
        // replaceAll with a one-element list, so after it the table should hold exactly this
        // record, which loadAll then copies into the given list.
        dao.replaceAll(Arrays.asList(info));
        List<InstalledAppInfo> loaded = new ArrayList<InstalledAppInfo>();
        dao.loadAll(loaded);
        assertEquals(1, loaded.size());
        assertEquals("com.example.game@12", loaded.get(0).key);
        assertEquals("1.2", loaded.get(0).versionName);
        assertTrue(loaded.get(0).hasLauncher);
        // The database outlives this test: leave it as the app found it.
        dao.replaceAll(new ArrayList<InstalledAppInfo>());
    }

    @Test
    public void olderDatabaseIsMigratedStepByStep() {
        // A separate file beside the app's databases; mkdirs makes sure the directory exists
        // before SQLite creates the file there.
        File path = app.getDatabasePath("old.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table downloads (_id integer primary key autoincrement, packagename text)");
        old.execSQL("create table upgrade (_id integer primary key autoincrement, version text)");
        // Marking the file as version 24 makes the helper, opened below with version 26, run its
        // upgrade from 24 to 26 instead of creating the tables.
        old.setVersion(24);
        old.close();

        SQLiteDatabase db = new AppDatabaseHelper(app, "old.db", 26, AppDatabase.getInstance(app))
                .getWritableDatabase();
        assertEquals(26, db.getVersion());
        assertTrue(names(db, "pragma table_info(upgrade)").containsAll(
                Arrays.asList("patchname", "patchsize", "patchmd5", "ispacthdiscarded")));
        assertTrue(names(db, "pragma table_info(downloads)").containsAll(
                Arrays.asList("patchdownloadurl", "downloadlimitid")));
        // This database is not the shared singleton, so the test closes it itself.
        db.close();
    }
}
