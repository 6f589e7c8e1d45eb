/*
 * ResponseCache round trips through its writer and reader: a committed body reads back with its
 * write time until it is removed, while an expired or uncommitted entry does not read back at all.
 * Every test works on the singleton that init sets up, so each test instance uses a URL of its
 * own. Writing goes openWriter, write, optional commit, then finishWriter. Reading goes
 * openReader, read until it returns nothing, then releaseReader.
 */
package com.baidu.androidstore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * ResponseCache: the disk LRU cache of response bodies with their write time.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {
    private ResponseCache cache;
    /**
     * System.nanoTime makes the key differ between test instances, so an entry left by one test in
     * the shared cache is not seen by the next.
     */
    private final String url = "http://store.example/index.php/Applist/GetHotWords?n=" + System.nanoTime();

    @Before
    public void setUp() {
        // The storage is mounted before init, so init runs with the external storage in the
        // mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResponseCache.init(RuntimeEnvironment.getApplication());
        cache = ResponseCache.getInstance();
        assertNotNull(cache);
    }

    /**
     * finishWriter runs whether or not commit was called; with commit false the second test shows
     * that nothing can be read back afterwards.
     */
    private void put(String body, boolean commit) {
        CacheWriter writer = cache.openWriter(url, 60000);
        byte[] bytes = body.getBytes();
        writer.write(bytes, 0, bytes.length);
        if (commit) {
            writer.commit();
        }
        cache.finishWriter(writer);
    }

    /**
     * Gives null when openReader finds no usable entry for the ttl. The 4-byte buffer makes any
     * body longer than four bytes take several read calls. The loop stops once read returns 0 or
     * less.
     */
    private String read(long ttl) throws Throwable {
        CacheReader reader = cache.openReader(url, ttl);
        if (reader == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        cache.releaseReader(reader);
        return out.toString();
    }

    @Test
    public void committedBodyReadsBackUntilRemoved() throws Throwable {
        long before = System.currentTimeMillis();
        put("{\"retCode\":0,\"data\":[1,2,3]}", true);
        // A reader opened only to take its getCacheTime and then released at once.
        CacheReader reader = cache.openReader(url, 60000);
        long written = reader.getCacheTime();
        cache.releaseReader(reader);
        assertEquals(true, written >= before && written <= System.currentTimeMillis());
        assertEquals("{\"retCode\":0,\"data\":[1,2,3]}", read(60000));
        cache.remove(url);
        assertNull(read(60000));
    }

    @Test
    public void expiredEntryIsDroppedAndUncommittedOneNeverStored() throws Throwable {
        put("old", true);
        // A ttl of -1 makes the fresh entry count as expired.
        assertNull(read(-1));
        // The entry stays gone even with a 60 s ttl, so the expired read dropped it rather than
        // just skipping it.
        assertNull(read(60000));
        put("half", false);
        assertNull(read(60000));
    }
}
