/*
 * Shows a paged list of ring chart cards for one list id; the ring pages' chart link opens it too.
 * onCreateView reads the arguments built by createArguments, starts the first request, and then
 * wires a CardListAdapter to the shared CardFactory. It also adds a spacer header and a footer
 * that wraps the chart/all-performers header, and adds a card for a passed-in top chart. Each
 * successful RingListRequest turns its CollectionCards into RING_CHART_CARD models. Reaching the
 * end of the list either requests the next page through the same PagingConfig or sets a final load
 * state.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.baidu.androidstore.model.CollectionCard;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RingListRequest;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.List;

public class RingChartFragment extends BaseFragment {

    /**
     * The callbacks read their results from whichever request this field holds.
     */
    RingListRequest loader;
    ScrollLoadMoreStatisListView listView;
    private CardListAdapter adapter;
    CardFactory cards = new CardFactory();

    /**
     * Shared by successive requests and created on the first loadData call. Its isHasMore decides
     * both whether loadData sends a request and what the end-of-list listener does.
     */
    PagingConfig source;
    private final Handler handler = new Handler();
    private CollectionCard topChartOv;
    /**
     * The default values of showMore and listId stay in force when the fragment gets no arguments.
     */
    boolean showMore = true;
    private int listId = 44953;
    /**
     * Header layout with the chart and all-performers links; here it sits inside the list footer
     * and stays hidden until paging ends with showMore false.
     */
    View headerView;
    private View chartView;
    private View allPerformersView;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chart:
                    // Opens another instance of this fragment for list 44953 with showMore true,
                    // titled with the charts string.
                    Bundle args = RingChartFragment.createArguments(44953, true);
                    Intent intent = CustomFragmentActivity.createIntent(context,
                            RingChartFragment.class,
                            StoreApplication.getAppContext()
                                    .getString(R.string.charts), args);
                    startActivity(intent);
                    // The action is recorded after launching; the performers link below starts its
                    // intent through IntentLauncher instead of startActivity.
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

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onBackExhausted() {
            // With no more pages, showMore false reveals the footer links and sets load state -1,
            // while showMore true sets state 2; otherwise the next page is requested.
            if (!source.isHasMore()) {
                if (!showMore) {
                    headerView.setVisibility(View.VISIBLE);
                    listView.setLoadState(-1);
                } else {
                    listView.setLoadState(2);
                }
            } else {
                loadData();
            }
        }
    };

    private TaskCallback loaderListener = new TaskCallback() {
        @Override
        public void onSuccess(int id) {
            List<CollectionCard> list = loader.getRings();
            CardCreator rcc = CardRegistry.getInstance().getPresenter(CardType.RING_CHART_CARD);
            for (CollectionCard ring : list) {
                if (!showMore) {
                    // The count is read before this ring's card is added, so with 3 cards already
                    // held the ring gets an item count of 2.
                    ring.setItemCount(cards.getCount() - 1);
                }
                CardModel card = rcc.createCardInfo(ring);
                CardUtils.openLink(card, loader, "local://ringList");
                cards.addCard(card, false);
            }
            cards.clearCards();
            setEmptyState(true);
            // After a successful page, the load state is set to 0.
            listView.setLoadState(0);
        }

        @Override
        public void onFailed(int id, int code) {
            // The empty view is kept only when nothing has been loaded yet; earlier pages stay
            // visible after a failed request, and the load state becomes 1.
            if (cards.getCount() == 0) {
                setEmptyState(false);
            } else {
                setEmptyState(true);
            }
            listView.setLoadState(1);
        }
    };

    /**
     * onShow reads back the "list_id" and "show_more" keys written here.
     */
    public static Bundle createArguments(int listId, boolean showMore) {
        Bundle args = new Bundle();
        args.putInt("list_id", listId);
        args.putBoolean("show_more", showMore);
        return args;
    }

    /**
     * Adds the top chart card under "TOP_CHART_OV"; onShow reads it into topChartOv, and
     * checkVisibility turns it into a card.
     */
    public static Bundle createArguments(int listId, boolean showMore, CollectionCard topChartOv) {
        Bundle args = createArguments(listId, showMore);
        args.putSerializable("TOP_CHART_OV", topChartOv);
        return args;
    }

    private void onShow() {
        // Without arguments, listId stays 44953 and showMore stays true.
        Bundle args = getArguments();
        if (args != null) {
            listId = args.getInt("list_id");
            showMore = args.getBoolean("show_more");
            topChartOv = (CollectionCard) args.getSerializable("TOP_CHART_OV");
        }
    }

    private void checkVisibility() {
        // The adapter reads the same CardFactory that the request callback adds to.
        adapter = new CardListAdapter(getActivity(), listView);
        adapter.setDataSource(cards);
        // A non-selectable spacer as tall as the listview_margin dimension goes above the cards.
        View emptyHeader = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                (int) getResources().getDimension(R.dimen.listview_margin));
        emptyHeader.setLayoutParams(params);
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // 5 density-independent pixels converted to pixels; at a density of 2.0 this is 10.
        lparams.leftMargin = (int) (5 * this.getResources().getDisplayMetrics().density);
        ll.addView(headerView, lparams);
        listView.addHeaderView(emptyHeader, null, false);
        listView.addFooterView(ll, null, false);
        // Hidden until onBackExhausted finds no more pages while showMore is false.
        headerView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(refreshListener, false);

        // as chart
        if (topChartOv != null) {
            CardCreator creator = CardRegistry.getInstance()
                    .getPresenter(CardType.RING_CHART_CARD);
            CardModel card = creator.createCardInfo(topChartOv);
            CardUtils.openLink(card, loader, "local://ringList");
            cards.addCard(card, false);
        }
    }

    @Override
    protected void loadData() {
        if (source == null) {
            source = new PagingConfig();
        }
        // The loading view appears only for the first page; later pages load under the existing
        // cards.
        if (cards.getCount() == 0) {
            showLoading();
        }
        // No request is made once the paging config reports no more pages.
        if (source.isHasMore()) {
            loader = new RingListRequest(context, source);
            loader.setHandler(handler);
            loader.setListener(loaderListener);
            loader.setListId(listId);
            // showMore is sent to the request as its parent flag, next to the list id.
            loader.setParentFlag(showMore);
            ObtainDataUtils.addPrevPageReferer(context, loader);
            HttpTaskManager.getInstance().execute(loader);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // Arguments must be read before loadData, which sends listId and showMore.
        onShow();
        View view = inflater.inflate(R.layout.ring_chart, null);
        listView = (ScrollLoadMoreStatisListView) view.findViewById(R.id.listview);
        View emptyView = view.findViewById(R.id.ll_empty);
        listView.setBackgroundDrawable(null);
        // headerview
        headerView = inflater.inflate(R.layout.ring_page_header, null);
        // The banner slider in the shared header layout is not used on this page.
        headerView.findViewById(R.id.banner_slide_card_view).setVisibility(View.GONE);
        allPerformersView = headerView.findViewById(R.id.all_performers);
        chartView = headerView.findViewById(R.id.chart);
        allPerformersView.setOnClickListener(clickListener);
        chartView.setOnClickListener(clickListener);

        initEmptyView(emptyView);
        loadData();
        // The adapter and top chart card are set up after the first request starts; the callback
        // only adds to cards, which already exists.
        checkVisibility();
        return view;
    }
}
