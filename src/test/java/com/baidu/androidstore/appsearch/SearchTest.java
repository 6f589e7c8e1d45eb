package com.baidu.androidstore.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appsearch.helper.ResultListener;
import com.baidu.androidstore.appsearch.helper.SearchController;
import com.baidu.androidstore.appsearch.helper.SearchPredictionHelper;
import com.baidu.androidstore.appsearch.helper.SearchPresenter;
import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.appsearch.model.SearchReport;
import com.baidu.androidstore.http.HttpTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

/**
 * Search: predictions as the user types (the server's top app first when it has one, else the
 * search history, then the server's apps whose name is not a history word), and the result list
 * of a search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Application app;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
        StoreServer.start();
        HttpTaskManager.getInstance().initContext(app);
    }

    /** Loads predictions for input and returns the last list the helper delivered. */
    private List<Object> predict(String input, final boolean waitForApps) throws Exception {
        final List<List<Object>> loads = new ArrayList<List<Object>>();
        SearchPredictionHelper helper = new SearchPredictionHelper(app,
                (list, hasMore, cached) -> loads.add(new ArrayList<Object>(list)));
        helper.load(input);
        AppKit.await(() -> {
            for (List<Object> list : loads) {
                for (Object o : list) {
                    if (!waitForApps || o instanceof SearchAppItem) {
                        return true;
                    }
                }
            }
            return false;
        });
        return helper.mergeResults();
    }

    @Test
    public void theTopPredictedAppComesFirstAndHidesTheHistory() throws Exception {
        new SearchController(app).submit(new SearchKeyEntry("pocket"));
        List<Object> merged = predict("poc", true);

        // The server's first prediction carries a download link: it becomes the selected app
        // row, ahead of everything, and the history rows are left out.
        SearchAppItem first = (SearchAppItem) merged.get(0);
        assertTrue(first.selected);
        assertTrue(first.app.getName(), first.app.getName().toLowerCase().startsWith("poc"));
        for (Object o : merged) {
            assertTrue(String.valueOf(o), o instanceof SearchAppItem);
        }
    }

    @Test
    public void withoutPredictionsTheHistoryIsShown() throws Exception {
        new SearchController(app).submit(new SearchKeyEntry("zzqx lamp"));
        List<Object> merged = predict("zzqx", false);
        assertEquals(1, merged.size());
        assertEquals("zzqx lamp", ((SearchKeyEntry) merged.get(0)).keyword);
    }

    @Test
    public void aSearchListsTheMatchingApps() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        final boolean[] done = new boolean[1];
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(boolean success, List<Object> list, boolean more) {
                done[0] = true;
            }

            @Override
            public void onResultWithCode(boolean success, List<Object> list, boolean more, int code) {
                results.addAll(list);
                done[0] = true;
            }

            @Override
            public void onLocalResult(String keyword, List<Object> list) {
                results.addAll(list);
                done[0] = true;
            }
        };
        SearchReport report = new SearchReport();
        new SearchPresenter(app, listener).search("notes", report);
        AppKit.await(() -> done[0]);

        assertEquals("notes", report.keyword);
        assertTrue(results.toString(), results.size() > 0);
    }

    @Test
    public void aMistypedWordShowsTheCorrectedResultsWithTheTip() throws Exception {
        SearchActivity search = org.robolectric.Robolectric.buildActivity(SearchActivity.class).setup().get();
        // the navigation bar's search button
        search.onItemAction(0, "pockt");
        AppKit.await(() -> search.findViewById(com.baidu.androidstore.R.id.result_correct_content) != null
                && search.findViewById(com.baidu.androidstore.R.id.result_correct_content).isShown());
        android.widget.TextView tip = search.findViewById(com.baidu.androidstore.R.id.result_correct_content);
        assertEquals("Showing results for pocket. Still search for pockt?", tip.getText().toString());
    }
}
