/*
 * Exercises the user-store page under Robolectric: reaching it from an app's detail, its name,
 * counts, label and two tabs, a like, a download, a label's store list, and an unknown store.
 * Activities come from Intents carrying store_id. Each test waits through ContentKit.await for
 * content that depends on loading, then asserts. fetch reads the store's current like and download
 * counts with a separate request, apart from what the screen shows. cardsShown counts data rows in
 * the first card list that has an adapter.
 */
package com.baidu.androidstore.content.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.content.store.cards.StoreDetailInfo;
import com.baidu.androidstore.content.store.ui.card.SingleStoreCardData;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.CardListActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user store against the store family of the servers' replacement: its page with counts, labels
 * and the tabs of its apps; a like and a download it counts; a label that lists the stores carrying
 * it; an unknown store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
    /** The store of the catalogue's "Editor's choice" tag. */
    private static final String STORE = "306";
    private Context context;

    @Before
    public void setUp() {
        context = ContentKit.ready();
    }

    /**
     * Builds the page from an Intent with store_id and a store_title of "store " plus the id. The
     * title asserts read the loaded name instead.
     */
    private static StoreDetailActivity open(Context context, String id) {
        Intent intent = new Intent(context, StoreDetailActivity.class).putExtra("store_id", id)
                .putExtra("store_title", "store " + id);
        return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    /**
     * String.valueOf turns null text into "null", which the equality waits treat as not yet
     * loaded.
     */
    private static String text(FragmentActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The cards the first card list on the screen shows, once it has some. */
    private static int cardsShown(FragmentActivity activity) {
        // Looks only at HomeCardListFragments with a view, and returns the first adapter's data
        // rows minus headers and footers. It returns 0 until a list has an adapter, so callers
        // wait for a positive count.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeCardListFragment && fragment.getView() != null) {
                ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_apps)).getRefreshableView();
                if (list.getAdapter() != null) {
                    return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                }
            }
        }
        return 0;
    }

    /** The store as the server describes it now, through the app's detail parser. */
    private static StoreDetailInfo fetch(StoreDetailActivity activity, String id) {
        // The answer comes back in a callback; the AtomicReference carries it to the waiting loop,
        // and the data is cast to the type its parser builds.
        final AtomicReference<Response> answer = new AtomicReference<>();
        RequestFactory.createRequester(activity).get(
                UrlUtils.joinUrl(AppConfig.androidAppUrl, "/UserStore/GetUserStoreDetail", new String[] {"store_id", id}),
                null, StoreDetailInfo.createParser(), answer::set);
        ContentKit.await(() -> answer.get() != null);
        return (StoreDetailInfo) answer.get().data;
    }

    @Test
    public void anAppsStoreShowsItsAppsInTabsAndCountsALikeAndADownload() {
        // Pocket Notes' detail names the store of its first tag, "No ads"
        Intent app = new Intent(context, AppDetailActivity.class).putExtra("app_id", "10001");
        final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, app).setup().get();
        ContentKit.await(() -> detail.findViewById(R.id.store_name) != null);
        assertEquals("No ads picks", text(detail, R.id.store_name));
        View entry = detail.findViewById(R.id.store_name);
        // Climbs from the store name to the nearest ancestor with a click listener; the cast
        // throws if none is found before the root.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        final String store = next.getStringExtra("store_id");
        // The store reached through the "No ads" tag has id "302".
        assertEquals("302", store);

        final StoreDetailActivity activity = Robolectric.buildActivity(StoreDetailActivity.class, next).setup().get();
        ContentKit.await(() -> "No ads picks".equals(text(activity, R.id.store_detail_tv_name)));
        // The shown app count must be plain digits, or parseInt throws.
        int apps = Integer.parseInt(text(activity, R.id.store_detail_tv_app_num));
        assertTrue(apps > 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.store_detail_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_detail_tv_flag_left).getVisibility());
        // the first tab lists the store's apps
        ContentKit.await(() -> cardsShown(activity) > 0);

        // Read from the server before the tap, so the page's count and the server's count can be
        // compared with it.
        final int likes = fetch(activity, store).voteCount;
        activity.findViewById(R.id.store_detail_bar_btn_like).performClick();
        assertEquals(String.valueOf(likes + 1), text(activity, R.id.store_detail_tv_like_num));
        ContentKit.await(() -> fetch(activity, store).voteCount == likes + 1);
        // liked once: the same page opened again shows it and sends no second like
        StoreDetailActivity again = open(context, store);
        ContentKit.await(() -> "No ads picks".equals(text(again, R.id.store_detail_tv_name)));
        again.findViewById(R.id.store_detail_bar_btn_like).performClick();
        assertEquals(String.valueOf(likes + 1), text(again, R.id.store_detail_tv_like_num));
        // A single read, not a wait: a second like would already have been counted by then.
        assertEquals(likes + 1, fetch(activity, store).voteCount);

        // a download from the store's list counts for it
        final int downloads = fetch(activity, store).downloadCount;
        // Clicks the install button of the first app card in the pager, a download that must raise
        // the store's count by one.
        HomeKit.find(pager, AppCardView.class).get(0).installButton.performClick();
        ContentKit.await(() -> fetch(activity, store).downloadCount == downloads + 1);
    }

    @Test
    public void aLabelListsTheStoresCarryingIt() {
        final StoreDetailActivity activity = open(context, STORE);
        ContentKit.await(() -> "Editor's choice picks".equals(text(activity, R.id.store_detail_tv_name)));
        String label = text(activity, R.id.store_detail_tv_flag_left);
        // The label's tap starts a card list whose extra_name is the label's own text.
        activity.findViewById(R.id.store_detail_tv_flag_left).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(label, next.getStringExtra("extra_name"));

        final CardListActivity list = Robolectric.buildActivity(CardListActivity.class, next).setup().get();
        ContentKit.await(() -> cardsShown(list) > 0);
        // this store is among them, as a store card with its most downloaded app
        boolean found = false;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) {
                ListView cards = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_apps)).getRefreshableView();
                // Every adapter item is checked, headers included; instanceof skips rows of other
                // types, and |= keeps a match once found.
                for (int i = 0; i < cards.getAdapter().getCount(); i++) {
                    Object card = cards.getAdapter().getItem(i);
                    found |= card instanceof SingleStoreCardData && STORE.equals(((SingleStoreCardData) card).packageName);
                }
            }
        }
        assertTrue(found);
    }

    @Test
    public void anUnknownStoreFailsToLoad() {
        // Id 999 names no store, so the page shows its retry button.
        final StoreDetailActivity activity = open(context, "999");
        final View retry = activity.findViewById(R.id.btn_refresh);
        ContentKit.await(() -> retry.getVisibility() == View.VISIBLE);
        // a like tapped on the page that failed is taken, and the page shows it liked
        activity.findViewById(R.id.store_detail_bar_btn_like).performClick();
        // The like icon switches to the pressed drawable even though the store failed to load.
        assertEquals(R.drawable.store_detail_head_bar_small_like_press, shadowOf(
                ((ImageView) activity.findViewById(R.id.store_detail_iv_like_num)).getDrawable()).getCreatedFromResId());
    }
}
