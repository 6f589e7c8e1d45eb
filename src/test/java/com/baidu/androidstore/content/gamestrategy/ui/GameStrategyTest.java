/*
 * Drives the game-strategy screens under Robolectric: from a game's detail page into its strategy
 * tabs, then the strategy home tab, one paged card request, the collection grid, an article's
 * like, a video article's playback and two load failures. Each test builds its activity, fragment
 * or request from an Intent or arguments. It then waits through ContentKit.await on conditions
 * that depend on loaded content, and only then asserts. setUp runs before each test and stores the
 * Context from ContentKit.ready. The page helper finds a tab's list fragment by its stored index,
 * and votes re-reads a like count apart from the screen.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyDetailOv;
import com.baidu.androidstore.content.gamestrategy.request.StrategyCardsRequest;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCardModel;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCollectionModel;
import com.baidu.androidstore.content.gamestrategy.ui.widget.StrategyTabHeaderView;
import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoPlayView;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Game strategies against the strategy family of the servers' replacement: a game's strategy tabs
 * and their pages, the collection that opens them (from the home's banner), an article with its
 * like, and the failures.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStrategyTest {
    /** Block Drop, a puzzle game of the catalogue (category 201, with four other puzzle games). */
    private static final String GAME = "10022";
    /**
     * Reassigned before every test; used to build Intents and requests against the same prepared
     * content.
     */
    private Context context;

    @Before
    public void setUp() {
        context = ContentKit.ready();
    }

    /**
     * Scans the activity's fragments for the GameStrategyListFragment whose argument
     * BaseFragment.BUNDLE_FRAGMENT_INDEX equals index. It returns null while no such page has been
     * added, which is why callers put a non-null check inside their wait before touching the page.
     */
    private static GameStrategyListFragment page(GameStrategyTabActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameStrategyListFragment
                    && fragment.getArguments().getInt("BaseFragment.BUNDLE_FRAGMENT_INDEX") == index) {
                return (GameStrategyListFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aGamesDetailOpensItsStrategyTabsOfGuidesVideosAndGifs() {
        // the game's detail page carries the entry to its strategies
        Intent app = new Intent(context, AppDetailActivity.class).putExtra("app_id", GAME);
        final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, app).setup().get();
        // findViewById returning null only fails the wait condition, so the lookups after it run
        // once the entry is in the hierarchy.
        ContentKit.await(() -> detail.findViewById(R.id.tv_strategy_enter_desc) != null);
        TextView entry = (TextView) detail.findViewById(R.id.tv_strategy_enter_desc);
        assertEquals("Guides, videos and GIFs for Block Drop", entry.getText().toString());
        View tappable = entry;
        // Climbs from the text to the first ancestor whose tag is a String and clicks that. If
        // nothing up to the root carried one, getParent would stop returning a View and the cast
        // would throw.
        while (!(tappable.getTag() instanceof String)) {
            tappable = (View) tappable.getParent();
        }
        tappable.performClick();
        // Robolectric records the started Intent instead of launching it, so the test builds the
        // tab activity itself from that same Intent.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GameStrategyTabActivity.class.getName(), intent.getComponent().getClassName());
        // The game's id travels under the extra name package_id, not app_id as on the detail page.
        assertEquals(GAME, intent.getStringExtra("package_id"));

        final GameStrategyTabActivity activity = Robolectric.buildActivity(GameStrategyTabActivity.class, intent)
                .setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Needs both the adapter and the first page's fragment; the page lookup returns null until
        // the pager has created it.
        ContentKit.await(() -> pager.getAdapter() != null && page(activity, 0) != null);
        // Three tabs; only the first and last titles are checked, trimmed of surrounding
        // whitespace.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Guides", pager.getAdapter().getPageTitle(0).toString().trim());
        assertEquals("GIFs", pager.getAdapter().getPageTitle(2).toString().trim());
        // the header names the game, whose install button the page carries
        assertEquals("Block Drop", String.valueOf(((TextView) activity.findViewById(R.id.header).findViewById(R.id.name)).getText()));

        // The first page shows the guides that came with the tabs, then loads the rest of them.
        GameStrategyListFragment guides = page(activity, 0);
        // Ten guide cards arrive with the tabs' answer before any page load. loadData then asks
        // for the next page, and the wait ends only at exactly 12, so that page adds two cards.
        assertEquals(10, guides.cardAdapter.getCount());
        guides.loadData();
        ContentKit.await(() -> guides.cardAdapter.getCount() == 12);
    }

    @Test
    public void theStrategyHomeTabShowsTheCollectionThenEachGamesNewest() {
        // A bare FragmentActivity hosts the fragment, whose tab_url joins AppConfig.androidAppUrl,
        // the path /Home/getHomeAppInfo and the pair group_name=strategy given as a key/value
        // array.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StrategyCardFragment fragment = new StrategyCardFragment();
        Bundle args = new Bundle();
        args.putString("tab_url", UrlUtils.joinUrl(AppConfig.androidAppUrl, "/Home/getHomeAppInfo",
                new String[] {"group_name", "strategy"}));
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The pull-to-refresh wrapper holds the real ListView; its adapter counts header and
        // footer views along with the data rows.
        final ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_apps)).getRefreshableView();
        // More than three data rows are needed for the collection plus three cards. For example, a
        // count of 6 with one header and one footer leaves 4 rows, which passes.
        ContentKit.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 3);
        // Header views come first in the list's adapter, so the first data row's index equals the
        // header count.
        int first = list.getHeaderViewsCount();
        assertTrue(list.getAdapter().getItem(first) instanceof StrategyCollectionModel);
        assertEquals(6, ((StrategyCollectionModel) list.getAdapter().getItem(first)).items.size());
        // then a guide, a video and a GIF of the most downloaded game
        int[] kinds = new int[3];
        for (int k = 0; k < 3; k++) {
            // The three rows after the collection are read as StrategyCardModel; a row of another
            // type would make the cast throw.
            kinds[k] = ((StrategyCardModel) list.getAdapter().getItem(first + 1 + k)).overview.getAccessoryType();
        }
        assertArrayEquals(new int[] {1, 2, 3}, kinds);
    }

    @Test
    public void aTabPagesOnFromWhereTheLastAnswerStopped() {
        // A page size of 4 limits the first answer to four cards.
        PagingConfig first = new PagingConfig();
        first.setPageSize(4);
        // The request names the game's strategy channel as "strategy_" plus its id, and the tab by
        // its key.
        StrategyCardsRequest request = new StrategyCardsRequest(context, "strategy_" + GAME, "videos");
        request.setPosConfig(first);
        // ContentKit.run is true here for a served answer, and false below for the unknown tab
        // key.
        assertTrue(ContentKit.run(request));
        assertEquals(4, request.getCards().size());
        // Type 2 on the videos tab matches the middle of the 1, 2, 3 order seen on the home tab.
        assertEquals(2, request.getCards().get(0).getAccessoryType());
        // Four cards were asked for and four came, and the paging config reports nothing after
        // them.
        assertFalse(request.getPosConfig().isHasMore());

        // an unknown tab is an error answer
        assertFalse(ContentKit.run(new StrategyCardsRequest(context, "strategy_" + GAME, "cheats")));
    }

    /**
     * Native graphics draw real pixels, which the contrast checks below read from a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the strategy tabs' header as the platform does
    public void theCollectionListsTheGamesAndOpensTheirStrategies() throws Exception {
        // the puzzle games' collection, as the home's banner of it opens it
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        // openBanner returns the activity opened by the banner with this title; the cast fails if
        // it is of another type.
        final GameStrategyCollectionActivity activity = (GameStrategyCollectionActivity) HomeKit.openBanner(home, "Puzzle strategies");
        ContentKit.await(() -> activity.adapter.getCount() > 0);
        // the five puzzle games, each opening its strategy tabs
        assertEquals(5, activity.adapter.getCount());
        // A fresh row for position 1 is built, with no view to recycle, in the grid as parent.
        View row = activity.adapter.getView(1, null, activity.strategyGrid);
        assertEquals(activity.strategies.get(1).getName(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The click passes position 1 and id 1, so the started Intent should carry the second
        // game's id.
        activity.strategyGrid.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameStrategyTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.strategies.get(1).getResourceId(), next.getStringExtra("package_id"));

        // The game's tabs: the header's tab words and game name read on what is drawn right under
        // them, the header's picture in the game's own colour, and the first card's title lies
        // below the header's tab strip.
        final GameStrategyTabActivity tabs = (GameStrategyTabActivity) HomeKit.start(next);
        // Waits for the first page's cards and for the header picture, because the pixel checks
        // below need both drawn.
        ContentKit.await(() -> page(tabs, 0) != null && page(tabs, 0).cardAdapter.getCount() > 0
                && ((ImageView) tabs.findViewById(R.id.bg_icon)).getDrawable() != null);
        View screen = tabs.getWindow().getDecorView();
        HomeKit.shows(screen, "");
        // The whole decor view is drawn into a 480 by 800 bitmap. Window coordinates then index it
        // directly, which holds only while every checked view lies inside that size.
        Bitmap drawing = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawing));
        View strip = tabs.findViewById(R.id.hnv_fl);
        List<TextView> words = HomeKit.find(strip, TextView.class);
        // The strip holds three text views, one per tab. The header's game name is appended so it
        // goes through the same check.
        assertEquals(3, words.size());
        words.add((TextView) tabs.findViewById(R.id.header).findViewById(R.id.name));
        for (TextView word : words) {
            int[] at = new int[2];
            word.getLocationInWindow(at);
            // Samples the pixel one step right and down of each text's top-left corner, the
            // background where the text starts, and requires a contrast of at least 4.5 against
            // the text colour.
            assertTrue(word.getText() + " on the header",
                    HomeKit.contrast(word.getCurrentTextColor(), drawing.getPixel(at[0] + 1, at[1] + 1)) >= 4.5);
        }
        // the button's word, white as the header's button writes it, on the served button colour
        View download = ((StrategyTabHeaderView) tabs.findViewById(R.id.header)).getInstallBtn();
        // The install button's background must be a ColorDrawable or the cast throws; white is
        // compared against its colour.
        assertTrue(HomeKit.contrast(Color.WHITE, ((ColorDrawable) download.getBackground()).getColor()) >= 4.5);
        TextView title = (TextView) page(tabs, 0).getView().findViewById(R.id.title);
        // The first card's title is the chosen game's name followed by ": Beginner's guide".
        assertEquals(activity.strategies.get(1).getName() + ": Beginner's guide", title.getText().toString());
        int[] titleAt = new int[2];
        int[] stripAt = new int[2];
        title.getLocationInWindow(titleAt);
        strip.getLocationInWindow(stripAt);
        // The title's top must be at or below the strip's bottom: a strip at 200 with height 48
        // needs the title at 248 or lower.
        assertTrue(titleAt[1] + " under the strip ending at " + (stripAt[1] + strip.getHeight()),
                titleAt[1] >= stripAt[1] + strip.getHeight());
    }

    @Test
    public void anArticleShowsItsContentAndTakesOneLike() {
        // The article id is the game id with "01" appended, giving "1002201".
        String guide = GAME + "01";
        Intent intent = new Intent(context, GameStrategyDetailActivity.class).putExtra("doc_id", guide);
        final GameStrategyDetailActivity activity = Robolectric.buildActivity(GameStrategyDetailActivity.class, intent)
                .setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title);
        ContentKit.await(() -> "Block Drop: Beginner's guide".equals(String.valueOf(title.getText())));
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.strategy_container);
        assertTrue(content.getChildCount() > 0);
        // the article's three screenshots are its pictures
        assertEquals(3, activity.imageUrls.size());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.relative_list)).getChildCount());

        TextView likes = (TextView) activity.findViewById(R.id.like_count_text);
        // The count before liking comes from the detail the page loaded, not from a new request.
        int before = activity.strategyDetail.getCard().getVoteCount();
        // The first tap raises the shown count by one at once, before any server check.
        activity.findViewById(R.id.like_btn_small).performClick();
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        // A second tap is refused with the like_already toast and leaves the shown count at before
        // + 1.
        activity.findViewById(R.id.like_btn_small).performClick();
        ContentKit.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.like_already), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        // the server counted the one like
        ContentKit.await(() -> votes(activity, guide) == before + 1);
    }

    @Test
    public void aStrategyVideoPlaysOnItsPage() {
        // The id with "13" appended is asserted below to open in the video layout, with the text
        // container hidden.
        Intent intent = new Intent(context, GameStrategyDetailActivity.class).putExtra("doc_id", GAME + "13");
        final GameStrategyDetailActivity activity = Robolectric.buildActivity(GameStrategyDetailActivity.class, intent)
                .setup().get();
        // The video's source URL is read only after the detail has loaded it.
        ContentKit.await(() -> activity.strategyDetail.getCard().getSource() != null);
        VideoPlayView player = (VideoPlayView) activity.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_scroll_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.strategy_container).getVisibility());
        // Robolectric's player knows the stream it is handed (a device would fetch it)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(activity.strategyDetail.getCard().getSource())),
                new ShadowMediaPlayer.MediaInfo(90000, 0));

        // The play tap succeeds only once the wrapper reports STATE_PLAYING; it uses the media
        // info registered for that source.
        player.findViewById(R.id.play_view).performClick();
        ContentKit.await(() -> MediaPlayerWrapper.getInstance().getState() == MediaPlayerWrapper.STATE_PLAYING);
        assertTrue(player.isVideoPrepared());
    }

    /** The article's vote count as the server gives it now, read through the app's detail parser. */
    private static int votes(GameStrategyDetailActivity activity, String id) {
        // A separate request through the app's requester and detail factory. Its callback stores
        // the Response in an AtomicReference, so the waiting loop sees the write made from the
        // callback.
        final AtomicReference<Response> answer = new AtomicReference<>();
        RequestFactory.createRequester(activity).get(
                UrlUtils.joinUrl(AppConfig.androidAppUrl, "/Accessory/GetAccessoryDetail", new String[] {"id", id}),
                null, StrategyDetailOv.createFactory(), answer::set);
        ContentKit.await(() -> answer.get() != null);
        // The data is cast to StrategyDetailOv because the request was parsed with that class's
        // factory.
        return ((StrategyDetailOv) answer.get().data).getCard().getVoteCount();
    }

    @Test
    public void anAppWithoutStrategiesAndAnUnknownArticleFailToLoad() {
        // Pocket Notes is no game: it has no strategies
        Intent intent = new Intent(context, GameStrategyTabActivity.class).putExtra("package_id", "10001");
        // Package 10001 is opened as a strategy tab page; it has no strategies, so the retry
        // button must show.
        final GameStrategyTabActivity activity = Robolectric.buildActivity(GameStrategyTabActivity.class, intent)
                .setup().get();
        final View failed = activity.findViewById(R.id.btn_refresh);
        ContentKit.await(() -> failed.getVisibility() == View.VISIBLE);
        // No tab pages were created for the failed load.
        assertEquals(0, activity.pageCount);

        // The id with "99" appended names no article, so its detail page must also show the retry
        // button.
        Intent detail = new Intent(context, GameStrategyDetailActivity.class).putExtra("doc_id", GAME + "99");
        final GameStrategyDetailActivity article = Robolectric.buildActivity(GameStrategyDetailActivity.class, detail)
                .setup().get();
        final View retry = article.findViewById(R.id.btn_refresh);
        ContentKit.await(() -> retry.getVisibility() == View.VISIBLE);
        // The detail object still exists after the failed load; only its content is missing.
        assertNotNull(article.strategyDetail);
    }
}
