package com.baidu.androidstore.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.appsearch.helper.ResultListener;
import com.baidu.androidstore.appsearch.helper.SearchController;
import com.baidu.androidstore.appsearch.helper.SearchPresenter;
import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.appsearch.model.SearchReport;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import storeserver.StoreServer;

/**
 * Search: predictions as the user types in the search screen's box (the server's top app first
 * when it has one, else the search history, then the server's apps whose name is not a history
 * word), and the result list of a search; the home's search box opens it with the hot words and
 * its box hints a served word.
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

    /** Opens the search screen, types input into its box and returns the predictions it lists. */
    private List<Object> type(String input, final Predicate<List<Object>> shown) throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.tv_search)).setText(input);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        AppKit.await(() -> shown.test(predictions(search)));
        return predictions(search);
    }

    private static List<Object> predictions(SearchActivity search) {
        List<Object> items = new ArrayList<Object>();
        ListView list = (ListView) search.findViewById(R.id.search_prediction_listview);
        for (int i = 0; list != null && list.isShown() && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    /** Types a word into the box; once its predictions came up, the user presses the keyboard's search key. */
    private static void search(EditText box, String word) {
        box.setText(word);
        HomeKit.idle(1);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Whether the page, laid out, shows a result's app card. */
    private static boolean showsCards(View page) {
        return HomeKit.shows(page, "") && HomeKit.find(page, AppCardView.class).stream().anyMatch(View::isShown);
    }

    @Test
    public void theTopPredictedAppComesFirstAndHidesTheHistory() throws Exception {
        new SearchController(app).submit(new SearchKeyEntry("pocket"));
        List<Object> merged = type("poc", list -> !list.isEmpty() && list.get(0) instanceof SearchAppItem);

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
        List<Object> merged = type("zzqx", list -> !list.isEmpty());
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
        // the app named so first, then the one whose text names it ("voice notes"); no recommendations
        List<String> names = new ArrayList<String>();
        for (Object o : results) {
            names.add(((AppInfoOv) o).getName());
        }
        assertEquals(Arrays.asList("Pocket Notes", "Chat Cloud"), names);
    }

    @Test
    public void aMistypedWordShowsTheCorrectedResultsWithTheTip() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // the navigation bar's search button
        search.onItemAction(0, "pockt");
        AppKit.await(() -> search.findViewById(R.id.result_correct_content) != null
                && search.findViewById(R.id.result_correct_content).isShown());
        TextView tip = search.findViewById(R.id.result_correct_content);
        assertEquals("Showing results for pocket. Still search for pockt?", tip.getText().toString());
    }

    @Test
    public void theHomeSearchBoxOpensSearchWithTheHotWords() throws Exception {
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(HomeKit.id("tv_search")).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity search = HomeKit.start(next);
        View pager = search.findViewById(HomeKit.id("viewpager"));
        assertTrue(HomeKit.idleUntil(15, () -> !HomeKit.find(pager, TextView.class).isEmpty()));
        // the store's hot words, its top app first
        assertEquals("Kingdom Builder", HomeKit.find(pager, TextView.class).get(0).getText().toString());
        // typing loads the box's hint words; the emptied box shows the served word, which it searches
        EditText box = search.findViewById(R.id.tv_search);
        box.setText("k");
        assertTrue(HomeKit.idleUntil(15, () -> "Kingdom Builder".equals(String.valueOf(box.getHint()))));
        View bar = search.findViewById(R.id.ll_navigation_bar);
        assertTrue(HomeKit.contrast(box, bar) >= 4.5);
        box.setText("");
        assertEquals("Kingdom Builder", box.getHint().toString());
        // the hint reads on the bar
        assertTrue(HomeKit.contrast(box, bar) >= 4.5);
    }

    @Test
    public void aPastSearchIsSuggestedAndASearchThatFindsNothingSaysSo() throws Exception {
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(HomeKit.id("tv_search")).performClick();
        SearchActivity search = (SearchActivity) HomeKit.start(shadowOf(home).getNextStartedActivity());
        View page = search.getWindow().getDecorView();
        EditText box = page.findViewById(R.id.tv_search);
        search(box, "notes");
        assertTrue(HomeKit.idleUntil(15, () -> showsCards(page)));
        // the start of the searched word: the search comes first as a history row, Pocket Notes
        // (whose name the text does not begin) as a plain suggestion
        box.setText("no");
        assertTrue(HomeKit.idleUntil(15, () -> predictions(search).size() > 1
                && predictions(search).get(0) instanceof SearchKeyEntry));
        List<Object> rows = predictions(search);
        assertEquals("notes", ((SearchKeyEntry) rows.get(0)).keyword);
        assertTrue(rows.get(1) instanceof SearchAppItem && !((SearchAppItem) rows.get(1)).selected);
        // a word that finds nothing: a sentence that names it over the recommended apps
        search(box, "zzqxv");
        assertTrue(HomeKit.dump(page), HomeKit.idleUntil(15, () -> HomeKit.shows(page, "No results for \"zzqxv\"")));
    }

    @Test
    public void anInstalledAppsResultCardReadsOpenAndItsTagReadsOnItsColour() throws Exception {
        Application app = HomeKit.prepare();
        // Day Clock installed, at the catalogue's version
        AppKit.install(app, "com.example.dayclock", 6, null, null);
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(HomeKit.id("tv_search")).performClick();
        View page = HomeKit.start(shadowOf(home).getNextStartedActivity()).getWindow().getDecorView();
        EditText box = page.findViewById(R.id.tv_search);
        search(box, "clock");
        assertTrue(HomeKit.idleUntil(15, () -> showsCards(page)));
        // its card's button reads "Open", laid on the button; its tag "Offline" reads on its
        // colour, apart from the name
        AppCardView card = HomeKit.find(page, AppCardView.class).get(0);
        TextView word = card.findViewById(R.id.tv_app_percent);
        assertTrue(HomeKit.dump(card), word.isShown() && "Open".contentEquals(word.getText()));
        View button = card.findViewById(R.id.btn_app_install);
        assertTrue(word.getParent() == button.getParent() && button.getZ() <= word.getZ());
        TextView tag = card.findViewById(R.id.iv_app_ext2);
        assertEquals("Offline", tag.getText().toString());
        assertTrue(HomeKit.contrast(tag, tag) >= 4.5);
        assertTrue(tag.getLeft() > card.findViewById(R.id.tv_app_name).getRight());
    }
}
