/*
 * Paged list of app preview cards. onCreateView binds the list with pulling disabled, adds a
 * one-time hint header, wires the CardFactory data source to the adapter, and loads the first page
 * if allowed. Each load builds a new HomeAppInfoRequest that carries the last paging positions.
 * Cache hits and network successes both go through refreshData, which turns items into card models
 * through the APP_PREVIEW presenter and sets the list's load-more state. Reaching the end of the
 * list loads another page while the stored paging config reports more.
 */
package com.baidu.androidstore.content.previewer;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.ListState;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.fragment.AbstractAppFragment;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

public class ArticlePreviewFragment extends AbstractAppFragment implements
        CacheTaskCallback, OnRefreshListener {

    private static final String TAG = ArticlePreviewFragment.class.getSimpleName();

    /**
     * Paging positions from the last result, passed back into the next request. It is null until a
     * first result arrives.
     */
    private PagingConfig headerInfo = null;

    private ListState pageData;
    private PullToRefreshListView pullListView;
    private ScrollLoadMoreStatisListView listView;
    private CardFactory cardAdapter;
    private CardListAdapter cardListAdapter;
    private View previewHintView;

    private HttpTaskManager requestManager;

    private HomeAppInfoRequest loader;

    /**
     * Set in onPageStart so that onPageEnd can report how long the page was visible.
     */
    private long lastResumeTime;

    /**
     * Must run after bindViews, because it attaches the adapter to listView. The load-more
     * listener makes end-of-list events arrive at onBackExhausted.
     */
    private void onShow() {

        requestManager = HttpTaskManager.getInstance();
        cardAdapter = new CardFactory();
        cardListAdapter = new CardListAdapter(getActivity(), listView);
        cardListAdapter.setFragment(this);
        cardListAdapter.setDataSource(cardAdapter);
        cardListAdapter.setStatusHandler(installHandler);

        listView.setAdapter(cardListAdapter);
        listView.setLoadMoreListener(this, false);

    }

    /**
     * Adds the hint header only if it has never been shown, and marks it shown straight away. The
     * header stays GONE until onSuccess or onCacheSuccess makes it visible. bindViews calls this
     * before onShow sets the adapter, which ListView header views need on older platform versions.
     */
    private void addPreviewHint() {
        if (!AppConfig.getInstance(context).isPreviewHintShow()) {
            Logger.i(TAG, "add preview hint");
            previewHintView = LayoutInflater.from(context).inflate(R.layout.app_preview_hint, null);
            TextView hintTitlePrefix = (TextView) previewHintView.findViewById(R.id.hint_title_prefix);
            hintTitlePrefix.setText(Html.fromHtml(getString(R.string.preview_hint_title_prefix)));
            listView.addHeaderView(previewHintView);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.app_preivew_hint_height));
            previewHintView.setLayoutParams(layoutParams);
            previewHintView.setVisibility(View.GONE);
            AppConfig.getInstance(context).setPreviewHintShow(true);
        }
    }

    /**
     * Reads the result and positions from the current loader. It sets load state 0 when more pages
     * exist or after an unsuccessful result, and 2 when there are none.
     */
    private void refreshData() {
        Logger.i(TAG, "notify data change");
        pageData = loader.getResult();
        headerInfo = loader.getPositions();

        PageInfo pageInfo = new PageInfo("previewCard", loader.getUrl(), "");
        onAppSelected(pageInfo);

        if (pageData != null && pageData.isSuccess()) {
            bindCards();
            if (pageData.hasMore) {
                listView.setLoadState(0);
            } else {
                listView.setLoadState(2);
            }
        } else {
            // On an unsuccessful result, the empty view is hidden only if cards are already on
            // screen.
            setEmptyState(cardAdapter.getCount() > 0);
            listView.setLoadState(0);
        }
    }

    /**
     * Network pages are appended, so pages accumulate, and models the presenter cannot build are
     * skipped. The visible rows are refreshed once after the whole page is added.
     */
    private void bindCards() {
        if (pageData.items != null && pageData.items.size() > 0) {
            CardCreator presenter = CardRegistry.getInstance().getPresenter(CardType.APP_PREVIEW);

            // 读取缓存数据时先清空已有卡片
            if (loader.isReadCache()) {
                Logger.d(TAG, "readCache clear");
                cardAdapter.clear(false);
            }
            for (Object card : pageData.items) {
                CardModel cardInfo = presenter.createCardInfo(card);
                if (cardInfo == null) {
                    Logger.i(TAG, "转换失败， 得到model 为null");
                    continue;
                }
                CardUtils.openLink(cardInfo, loader, "local://appPreview");
                cardAdapter.addCard(cardInfo, false);
            }
            cardListAdapter.refreshVisibleItems();
        }
    }

    private void bindViews(View parent) {
        pullListView = (PullToRefreshListView) parent.findViewById(R.id.list_view);
        // Pull-to-refresh is turned off; the wrapper is used only for its list and scroll events.
        pullListView.setMode(PullMode.DISABLED);
        listView = (ScrollLoadMoreStatisListView) pullListView.getRefreshableView();
        pullListView.setOnScrollListener(listView);
        initEmptyView(parent.findViewById(R.id.ll_empty));
        addPreviewHint();
    }

    /**
     * The loading view is shown only when no cards exist yet, so loading a later page keeps the
     * list visible. Every call creates a fresh request, and once a result has arrived, headerInfo
     * is passed into it.
     */
    @Override
    protected void loadData() {
        if (cardAdapter != null && cardAdapter.getCount() == 0) {
            showLoading();
        }
        loader = new HomeAppInfoRequest(getActivity());

        loader.setListener(this);
        loader.setHandler(UiUtils2.getMainHandler());
        loader.setGroup(tabListId);

        if (headerInfo != null) {
            loader.setPositions(headerInfo);
        }
        ObtainDataUtils.addPrevPageReferer(context, loader);
        requestManager.execute(loader);
    }

    // 列表滑到底部时，若还有更多数据则加载下一页
    @Override
    public void onBackExhausted() {
        // Without paging info, for example before the first page has loaded, the list is marked
        // finished with state 2.
        if (headerInfo != null && headerInfo.isHasMore()) {
            ActionDataManager.putInt(context, 82331511);
            loadData();
        } else {
            listView.setLoadState(2);
        }
    }

    /**
     * Records the start time and a statistic, and reloads only when the base class reports a
     * refresh is due.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        ActionDataManager.putInt(context, 82331510);
        lastResumeTime = System.currentTimeMillis();
        if (isRefreshing()) {
            loadData();
        }
    }

    /**
     * Reports the elapsed milliseconds as text; for example, a start at 1000 and an end at 4500
     * sends "3500".
     */
    @Override
    public void onPageEnd() {
        super.onPageEnd();
        ActionDataManager.putString(context, 38231023, String.valueOf(System.currentTimeMillis() - lastResumeTime));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_app_preview, null);
        bindViews(view);
        onShow();
        if (canRefresh()) {
            loadData();
        }
        return view;
    }

    @Override
    public void onProgress(String pkgName, int pos) {
        if (cardAdapter != null) {
            cardAdapter.onCardPosition(pkgName, pos);
        }
    }

    @Override
    public void onAppStateChanged(String appPkg, AppState appState) {
        if (cardAdapter != null) {
            cardAdapter.onCardApp(appPkg, appState);
        }
    }

    // 缓存命中时回调
    @Override
    public void onCacheSuccess(int type) {
        // Takes the same path as onSuccess, and because the loader reports readCache, bindCards
        // clears the old cards before adding.
        setEmptyState(true);
        if (previewHintView != null) {
            previewHintView.setVisibility(View.VISIBLE);
        }
        refreshData();
    }

    /**
     * Keeps the existing cards visible when there are any, otherwise shows the empty view, and
     * sets load state 1.
     */
    @Override
    public void onFailed(int type, int errorCode) {
        if (cardAdapter.getCount() > 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
        listView.setLoadState(1);
    }

    @Override
    public void onSuccess(int type) {
        setEmptyState(true);
        if (previewHintView != null) {
            previewHintView.setVisibility(View.VISIBLE);
        }
        refreshData();
    }
}
