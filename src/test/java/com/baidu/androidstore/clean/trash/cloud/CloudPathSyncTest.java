/*
 * Checks the cloud sync of the junk rule database against a local StoreServer. Each test runs a
 * sync, waits until CloudPathSync.fetching turns false, then opens the CTD database on its own
 * connection and reads every rule row, keyed by its decrypted path. setUp has to start the server
 * and call getVersion first, so CTD exists before any test reads or writes it. Rounds 1 and 3
 * passed to startSyncRound are expected to give different results. TrashPrefs' update count and
 * update time record what a round wrote and when the eight-hour clock started.
 */
package com.baidu.androidstore.clean.trash.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.clean.CleanTestSupport;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.net.DesCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import storeserver.StoreServer;

/**
 * The cleaner cloud sync of the junk rule database: updateDB brings the rules changed since the
 * newest local one, updatePath refreshes or drops the rules the cloud gave before.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPathSyncTest {

    private Context context;

    @Before
    public void setUp() {
        // The database path and the shared preferences used below both resolve against this
        // application context.
        context = RuntimeEnvironment.getApplication();
        CleanTestSupport.freshDevice();
        // The server must be running before any sync starts, or the fetch a test waits on has
        // nothing to answer it.
        StoreServer.start();
        // installs assets/CTD
        CleanDatabaseHelper.getInstance().getVersion();
    }

    /** id of the file row (f.a) to {f.d query type, f.f update time}, by decrypted path. */
    private Map<String, long[]> paths() {
        Map<String, long[]> paths = new HashMap<String, long[]>();
        // The database is opened read-only and separately from CleanDatabaseHelper, so what is
        // read here is what the sync committed to the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("CTD").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select a, b, d, f from f", null);
        while (c.moveToNext()) {
            // Column b holds the path encrypted, so it is decrypted to get the key; two rows with
            // the same path would leave only the last one read in the map.
            paths.put(DesCipher.decrypt(c.getString(1), "CIPHER_KEY_PLACEHOLDER"),
                    new long[]{c.getLong(0), c.getLong(2), c.getLong(3)});
        }
        // Both the cursor and the connection are closed, so a later write in the same test does
        // not meet an open handle.
        c.close();
        db.close();
        return paths;
    }

    private static void sync(int round) throws Exception {
        final CloudPathSync sync = CloudPathSync.getInstance();
        sync.startSyncRound(round);
        // startSyncRound returns before the fetch ends, so this polls until fetching is false; the
        // database is only checked after that.
        CleanTestSupport.waitFor(() -> !sync.fetching);
    }

    @Test
    public void updateDbAddsTheRulesChangedSinceTheNewestLocalOne() throws Exception {
        assertFalse(paths().containsKey("/chatapp/cache"));

        sync(1);

        Map<String, long[]> paths = paths();
        // The values are indexed as {id a, d, f}: the new rule gets id 201, d 0 and the time
        // 1500000000000 sent for it.
        assertEquals(201, paths.get("/chatapp/cache")[0]);
        assertEquals(0, paths.get("/chatapp/cache")[1]);
        assertEquals(1500000000000L, paths.get("/chatapp/cache")[2]);
        assertTrue(paths.containsKey("/videoplayer/thumbs"));
        // /demoapp/cache must carry 1600000000000 after the sync, the newer time the round
        // brought.
        assertEquals(1600000000000L, paths.get("/demoapp/cache")[2]);
        // Two rules written in this round give a count of 2.
        assertEquals(2, TrashPrefs.getUpdateCount());
    }

    @Test
    public void updatePathRefreshesCloudRulesAndDropsTheOnesTheCloudNoLongerHas() throws Exception {
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, which is needed for the inserts below.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("CTD").getPath(), null, 0);
        // Seeds two rows with c set to 1 and the older time 1400000000000: /chatapp/cache is
        // expected to be refreshed and /gone/cache to be dropped.
        db.execSQL("insert into f(a,b,c,d,f) values(201, ?, 1, 1, 1400000000000)",
                new Object[]{DesCipher.encrypt("/chatapp/cache", "CIPHER_KEY_PLACEHOLDER")});
        db.execSQL("insert into f(a,b,c,d,f) values(999, ?, 1, 1, 1400000000000)",
                new Object[]{DesCipher.encrypt("/gone/cache", "CIPHER_KEY_PLACEHOLDER")});
        // The connection is closed before the sync so the seeded rows are committed and the sync's
        // own writes are not blocked.
        db.close();

        sync(3);

        Map<String, long[]> paths = paths();
        assertFalse(paths.containsKey("/gone/cache"));
        assertEquals(201, paths.get("/chatapp/cache")[0]);
        assertEquals(1, paths.get("/chatapp/cache")[1]);
        // The refresh keeps id 201 but moves d from 1 to 1, and f from 1400000000000 to
        // 1500000000000.
        assertEquals(1500000000000L, paths.get("/chatapp/cache")[2]);
        // rules the app never had from the cloud are not asked for
        assertFalse(paths.containsKey("/videoplayer/thumbs"));
        // Only the one refreshed rule counts here, against 2 in the first test.
        assertEquals(1, TrashPrefs.getUpdateCount());
    }

    @Test
    public void firstRunOnlyStartsTheClockAndALaterRunSyncsAfterEightHours() throws Exception {
        CloudPathSync sync = CloudPathSync.getInstance();
        // On the first run the update time is only set, and no fetch starts.
        sync.run();
        assertTrue(TrashPrefs.getUpdateTime() > 0);
        assertFalse(sync.fetching);

        sync.run();
        // The second run falls inside the eight-hour gap counted from that time, so again nothing
        // starts.
        assertFalse("within eight hours nothing is fetched", sync.fetching);

        // The time is moved back 9 × 3600 × 1000 = 32,400,000 ms, one hour past the gap, so the
        // next run has to fetch.
        TrashPrefs.setUpdateTime(System.currentTimeMillis() - 9 * 3600 * 1000L);
        sync.run();
        CleanTestSupport.waitFor(() -> !sync.fetching);
        assertTrue(paths().containsKey("/chatapp/cache"));
    }
}
