/*
 * SearchHistoryDao's async calls run in the order they are queued on BaseDao's thread. A query
 * queued between saves therefore sees only the saves queued before it, and its results are ready
 * once drain returns. The anonymous listener counts onLoaded and onChanged calls so the test can
 * check how often each fired.
 */
package com.baidu.androidstore.cache.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.androidstore.appsearch.model.SearchKeyEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The DAOs run on BaseDao's single database thread against the app database.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    /**
     * Opens only after every task queued before it has run, given the single thread; fails after
     * 10 s.
     */
    private static void drain() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        BaseDao.executeSafely(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void savedSearchesCountRepeatsKeepTenAndClear() throws Exception {
        // events[0] counts onLoaded calls, events[1] counts onChanged calls.
        final int[] events = new int[2];
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication(), new DaoListener() {
            @Override
            public void onLoaded() {
                events[0]++;
            }

            @Override
            public void onChanged() {
                events[1]++;
            }
        });
        dao.saveAsync(new SearchKeyEntry("chess"));
        dao.saveAsync(new SearchKeyEntry("chess"));
        List<SearchKeyEntry> found = new ArrayList<SearchKeyEntry>();
        // Queued after both "chess" saves and before any "game" save, so it sees one row whose
        // count is 2.
        dao.queryAsync("chess", found, 0);
        for (int i = 0; i < 10; i++) {
            dao.saveAsync(new SearchKeyEntry("game" + i));
        }
        List<SearchKeyEntry> all = new ArrayList<SearchKeyEntry>();
        // An empty keyword returns every stored row.
        dao.queryAsync("", all, 0);
        drain();
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).count);
        // At ten rows the oldest one, "chess", made room for the tenth new keyword.
        assertEquals(10, all.size());
        for (SearchKeyEntry entry : all) {
            assertTrue(entry.keyword.startsWith("game"));
        }
        // One onLoaded for each of the two queries.
        assertEquals(2, events[0]);

        dao.clearAsync();
        List<SearchKeyEntry> none = new ArrayList<SearchKeyEntry>();
        dao.queryAsync("", none, 0);
        drain();
        assertEquals(0, none.size());
        // Across the whole test onChanged fired once.
        assertEquals(1, events[1]);
    }
}
