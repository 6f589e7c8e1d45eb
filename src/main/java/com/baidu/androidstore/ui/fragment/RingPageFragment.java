/*
 * Builds the ring home page: a list of ring and artist cards under a header with a banner slider
 * and links to the chart and all-performers pages. onCreateView puts the header in place and calls
 * loadData. loadData requests the next card page through a shared PagingConfig, and either fetches
 * banners or shows again the ones already loaded. onShow then attaches a CardListAdapter over the
 * shared CardFactory. Card results become RING_CARD or ARTIST_CARD models, banner results show or
 * hide the slider, and reaching the list's end requests more pages until the PagingConfig reports
 * none.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.model.ContentItem;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RingPageTask;
import com.baidu.androidstore.request.RingRecommendTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.cards.views.cardview.BannerClickListener;
import com.baidu.androidstore.ui.cards.views.cardview.BannerSliderCardView;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.List;

public class RingPageFragment extends BaseFragment {

    RingPageTask pageTask;
    ScrollLoadMoreStatisListView listView;
    CardFactory cards = new CardFactory();
    /**
     * Kept after it finishes so that loadData can show its banners again without a new request.
     */
    RingRecommendTask recommendTask;
    /**
     * Shared by successive page requests and created on the first loadData call.
     */
    PagingConfig source;

    private View headerView;
    BannerSliderCardView bannerView;
    private View allPerformersView;
    private View chartView;

    private Handler handler = new Handler();

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onBackExhausted() {
            // With no more pages the load state becomes 2; otherwise scrolling to the end loads
            // the next page.
            if (!source.isHasMore()) {
                listView.setLoadState(2);
            } else {
                loadData();
            }
        }

    };

    private TaskCallback bannerListener = new TaskCallback() {

        @Override
        public void onSuccess(int id) {
            List<BannerInfoOv> banners = recommendTask.getBanners();
            // A null or empty banner list hides the slider, as does a failed request.
            if (banners == null || banners.isEmpty()) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setDataSet(banners);
                bannerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailed(int id, int code) {
            bannerView.setVisibility(View.GONE);
        }
    };

    private TaskCallback cardListener = new TaskCallback() {

        @Override
        public void onSuccess(int id) {
            // The empty state and load state are set before the empty-page check, so an empty page
            // still leaves the loading view.
            setEmptyState(true);
            List<ContentItem> pages = pageTask.getRingPages();
            listView.setLoadState(0);
            if (pages == null || pages.isEmpty()) {
                // An empty page returns here, so clearCards and setStatsEnabled(false) do not run
                // for it.
                return;
            }
            CardCreator bigCard = CardRegistry.getInstance().getPresenter(
                    CardType.RING_CARD);
            CardCreator smallCard = CardRegistry.getInstance().getPresenter(
                    CardType.ARTIST_CARD);
            for (ContentItem item : pages) {
                if (item.getType() == 14) {
                    CardModel card = bigCard.createCardInfo(item);
                    CardUtils.openLink(card, pageTask, "local://ringPage");
                    cards.addCard(card, false);
                } else if (item.getType() == 15) {
                    CardModel card = smallCard.createCardInfo(item);
                    CardUtils.openLink(card, pageTask, "local://ringPage");
                    cards.addCard(card, false);
                }
            }
            // The slider is hidden only when it holds a data set that is empty; a null data set
            // leaves it as it is.
            if (bannerView != null && bannerView.getDataSet() != null && bannerView.getDataSet().isEmpty()) {
                bannerView.setVisibility(View.GONE);
            }
            cards.clearCards();
            // Statistics are turned off once a page has been handled; loadData calls startStat
            // each time it sends a page request.
            setStatsEnabled(false);
        }

        @Override
        public void onFailed(int id, int code) {
            // The empty view is kept only when no cards are held yet, and the load state becomes
            // 1.
            if (cards.getCount() == 0) {
                setEmptyState(false);
            } else {
                setEmptyState(true);
            }
            listView.setLoadState(1);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chart:
                    // Same targets and action ids as the header links in RingChartFragment: list
                    // 44953 with showMore true, or the all-performers list.
                    Bundle args = RingChartFragment.createArguments(44953, true);
                    Intent intent = CustomFragmentActivity.createIntent(context,
                            RingChartFragment.class,
                            StoreApplication.getAppContext()
                                    .getString(R.string.charts), args);
                    startActivity(intent);
                    ActionDataManager.putInt(context, 82331399);
                    break;
                case R.id.all_performers:
                    Intent next = CustomFragmentActivity.createIntent(context,
                            AllPerformersFragment.class, getString(R.string.all_performers));
                    IntentLauncher.startIntent(context, next);
                    ActionDataManager.putInt(context, 82331400);
                    break;
            }
        }

    };

    private BannerClickListener bannerClickListener = new BannerClickListener() {

        @Override
        public void onBannerClick(View v, BannerInfoOv item, int position) {
            int type = item.getType();
            // The banner serial is recorded before the branch, so both kinds of banner are
            // counted.
            ActionDataManager.setString(context, 68131249, item.getSerial());
            // Type 4 banners open RingSpecialFragment for their serial, titled with the banner
            // name; every other type goes to PageJumper with -1 and the banner position.
            if (type == 4) {
                Bundle args = RingSpecialFragment.newArguments(item.getSerial());
                Intent intent = CustomFragmentActivity.createIntent(context,
                        RingSpecialFragment.class,
                        item.getName(), args);
                IntentLauncher.startIntent(context, intent);
            } else {
                PageJumper.jumpToBanner(getActivity(), item, -1, position);
            }
        }

    };

    private void onShow() {
        // The adapter is held only in this local variable; it sees new cards through the shared
        // factory.
        CardListAdapter adapter = new CardListAdapter(getActivity(), listView);
        adapter.setDataSource(cards);
        listView.setLoadMoreListener(refreshListener, false);
        listView.setAdapter(adapter);
    }

    private void checkVisibility() {
        // A new task is created on each call, and the slider stays hidden until bannerListener
        // gets the result.
        recommendTask = new RingRecommendTask(context);
        recommendTask.setHandler(handler);
        recommendTask.setListener(bannerListener);
        bannerView.setVisibility(View.GONE);
        ObtainDataUtils.addPrevPageReferer(context, recommendTask);
        HttpTaskManager.getInstance().execute(recommendTask);
    }

    @Override
    protected void loadData() {
        if (source == null) {
            source = new PagingConfig();
        }
        if (cards.getCount() == 0) {
            showLoading();
        }
        // startStat runs only when a page request is actually sent.
        if (source.isHasMore()) {
            pageTask = new RingPageTask(context, source);
            pageTask.setHandler(handler);
            pageTask.setListener(cardListener);
            ObtainDataUtils.addPrevPageReferer(context, pageTask);
            HttpTaskManager.getInstance().execute(pageTask);
            startStat();
        }
        // Reuse already loaded banners; otherwise request them again.
        if (recommendTask == null || recommendTask.getBanners() == null
                || recommendTask.getBanners().isEmpty()) {
            // Banners are requested when no task exists yet or its banner list is null or empty.
            checkVisibility();
        } else if (bannerView.getVisibility() == View.GONE) {
            // Loaded banners are shown again only if the slider is currently hidden.
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setDataSet(recommendTask.getBanners());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.ring_page, null);
        listView = (ScrollLoadMoreStatisListView) view.findViewById(R.id.ring_page_list);
        // The header is wrapped in a LinearLayout with fill-parent params before it is added as a
        // list header.
        ViewGroup vcontainer = new LinearLayout(context);
        // headerview
        headerView = inflater.inflate(R.layout.ring_page_header, null);
        vcontainer.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        bannerView = (BannerSliderCardView) headerView.findViewById(R.id.banner_slide_card_view);
        bannerView.setPadding(0, 0, 0, 0);
        allPerformersView = headerView.findViewById(R.id.all_performers);
        chartView = headerView.findViewById(R.id.chart);
        // The slider stays hidden until banners arrive.
        bannerView.setVisibility(View.GONE);

        // Added with selectable false, so tapping the header area does not select a list row.
        listView.addHeaderView(vcontainer, null, false);
        allPerformersView.setOnClickListener(clickListener);
        chartView.setOnClickListener(clickListener);
        bannerView.setOnBigBannerClickListener(bannerClickListener);
        View emptyView = view.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);

        // The first page is requested before the adapter is attached; the callback adds to cards,
        // which exists from construction.
        loadData();
        onShow();
        return view;
    }

}
