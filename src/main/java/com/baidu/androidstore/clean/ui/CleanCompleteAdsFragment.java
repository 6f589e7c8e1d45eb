/*
 * Shows a paged list of card ads on the clean result screen. A task requests each page, each
 * returned card item is turned into a model through the card registry, and the models go to the
 * card factory that backs the list adapter. Items handed in before the view exists are kept and
 * bound once the view is created, and then the first load starts. Each load reuses the paging
 * state returned by the previous success, and the list's load state follows whether more pages
 * remain. Show and exposure statistics go through the static stat class while the view is alive.
 */
package com.baidu.androidstore.clean.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.ui.FbAdFragment;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.gamestrategy.ui.touch.ListTouchChecker;
import com.baidu.androidstore.content.gamestrategy.ui.helper.TouchInterceptor;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.UniqueAppFilter;
import com.baidu.androidstore.request.HomeAppInfoTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.List;

public class CleanCompleteAdsFragment extends FbAdFragment implements TouchInterceptor,
        TaskCallback, OnRefreshListener {

    /**
     * Used by intercept to decide from each touch event whether the list should receive it.
     */
    private ListTouchChecker touchHelper;
    private long startTime;
    private int loadIndex = 0;
    private HomeAppInfoTask loadTask;
    private CardFactory cardAdapter;
    /**
     * Given to the list adapter as its preload listener in onCreateView.
     */
    private CardPreparedListener exposureCardListener = new CleanCompleteAdsListener(this);
    /**
     * Paging state. It is null before the first load and is replaced by the task's page info after
     * each success, and loadData stops once it reports no more pages.
     */
    private PagingConfig loadMoreContext;
    private ScrollLoadMoreStatisListView listView;
    /**
     * Passed to every HomeOvParser, so one instance is shared across all loaded pages.
     */
    private UniqueAppFilter exposureRecorder = new UniqueAppFilter();
    /**
     * Items supplied through setPendingItems before the view exists; they are bound in
     * onViewCreated.
     */
    private List<Object> pendingItems;

    public CleanCompleteAdsFragment() {
        touchHelper = new ListTouchChecker();
    }

    /**
     * Must run only after onCreateView, because bindItems calls listView directly.
     */
    private void flushPendingItems() {
        if (pendingItems != null && pendingItems.size() > 0) {
            bindItems(pendingItems);
        }
    }

    /**
     * Sets the list load state from the paging state, then turns each CardItem whose cardType maps
     * to a registered creator into a model, tags it with the clean ads source index and link, and
     * appends it. Null items, items that are not CardItem, and items with no creator are skipped.
     */
    private void bindItems(List<Object> results) {
        Logger.log("cleaner", "notifyList list " + results.toString());
        // With no paging state yet, state 0 is set, the same state used when more pages remain.
        if (loadMoreContext != null) {
            if (loadMoreContext.isHasMore()) {
                listView.setLoadState(0);
            } else {
                listView.setLoadState(2);
            }
        } else {
            listView.setLoadState(0);
        }
        for (Object ov : results) {
            Logger.log("CleanCompleteAdsFragment", "task onSuccess ov:" + ov);
            if (ov != null && cardAdapter != null) {
                CardCreator creator = null;
                if (ov instanceof CardItem) {
                    CardItem item = (CardItem) ov;
                    creator = CardRegistry.getInstance().getPresenterByIndex(item.cardType);
                }
                if (creator != null) {
                    CardModel model = creator.createCardInfo(ov);
                    if (model != null) {
                        model.setIndex(CleanCompleteAdsStat.CLEAN_ADS_SOURCE);
                        CardUtils.openLink(model, loadTask, "local://trashCleanAds");
                        cardAdapter.addCard(model, false);
                    } else {
                        Logger.log("CleanCompleteAdsFragment", "model is null");
                    }
                }
            }
        }

        if (cardAdapter != null && cardAdapter.getCount() > 0) {
            cardAdapter.clearCards();
            initEmptyState(cardAdapter.getCount());
        }
    }

    @Override
    protected void loadData() {
        // The first call creates paging state starting at manual position 0. Later calls go on
        // only if the last page reported more, and otherwise set state 2 and return.
        if (loadMoreContext == null) {
            loadMoreContext = new PagingConfig();
            loadMoreContext.setManualPos(0);
        } else {
            Logger.log("CleanCompleteAdsFragment", "mLoadMoreContext=---" + loadMoreContext.isHasMore());
            if (!loadMoreContext.isHasMore()) {
                listView.setLoadState(2);
                return;
            }
        }
        // A new task is built for each page. Results are delivered on the main handler, and
        // onSuccess and onFailed recognise them by task id 1001.
        loadTask = new HomeAppInfoTask(context);
        loadTask.setListener(this);
        loadTask.setTaskId(1001);
        loadTask.setPageInfo(loadMoreContext);
        loadTask.setHandler(UiUtils2.getMainHandler());
        loadTask.setResultParser(new HomeOvParser(exposureRecorder));

        ObtainDataUtils.addReferer(context, loadTask, "local://trashClean");
        HttpTaskManager.getInstance().execute(loadTask);
    }

    @Override
    protected String onShow() {
        return "clean_result";
    }

    @Override
    protected boolean checkVisibility() {
        return cardAdapter != null && cardAdapter.getCount() > 0;
    }

    /**
     * Loads the next page, subject to the has-more check in loadData.
     */
    @Override
    public void onBackExhausted() {
        Logger.log("CleanCompleteAdsFragment", "onActionLoadMore:===---");
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_clean_complete_ads, container, false);
        // The factory is created before the adapter because the adapter takes it as its data
        // source.
        cardAdapter = new CardFactory();
        listView = (ScrollLoadMoreStatisListView) view.findViewById(R.id.clean_ads_list);
        CardListAdapter adapter = new CardListAdapter(getActivity(), listView);
        adapter.setFragment(this);
        adapter.setPreloadEnabled(true);
        adapter.setPreloadListener(this.exposureCardListener);
        adapter.setDataSource(cardAdapter);
        adapter.setStatusHandler(installHandler);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this, false);
        listView.setStatEnable(true);

        getActivity().setResult(3);
        return view;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: pending items are bound first, then the network load starts.
        flushPendingItems();

        loadData();
        // The flag is set before statShowFragment because that method records only while the flag
        // is true.
        CleanCompleteAdsStat.fragmentVisible = true;
        CleanCompleteAdsStat.statShowFragment();
    }

    public void setLoadMoreContext(PagingConfig mLoadMoreContext) {
        this.loadMoreContext = mLoadMoreContext;
    }

    @Override
    public void onCardPosition(String packageName, int position) {
        if (cardAdapter != null) {
            cardAdapter.onCardPosition(packageName, position);
        }
    }

    @Override
    public void onCardApp(String packageName, AppState appState) {
        if (cardAdapter != null) {
            cardAdapter.onCardApp(packageName, appState);
        }
    }

    public void setPendingItems(List<Object> ovs) {
        this.pendingItems = ovs;
    }

    @Override
    public boolean intercept(MotionEvent event) {
        // Touches are never claimed when there is no list; otherwise the checker decides from the
        // event and the list.
        if (listView != null) {
            return touchHelper.shouldPassTouch(event, listView);
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // The flush runs while fragmentVisible is still true, since flushExposure writes only
        // then; clearing the flag first would discard the pending counts.
        CleanCompleteAdsStat.flushExposure();
        CleanCompleteAdsStat.fragmentVisible = false;
        super.onDestroyView();
    }

    @Override
    protected boolean bindCard(CardModel cardInfo, int position) {
        // Inserts only when the factory already holds more than position cards. With 3 cards,
        // positions 0 to 2 are accepted and 3 returns false.
        if (cardInfo != null && cardAdapter != null && cardAdapter.getCount() > position) {
            return cardAdapter.addCardAt(cardInfo, true, position);
        } else {
            return false;
        }
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        // Only the page task's id is handled; its failure sets load state 1.
        if (taskId == 1001) {
            if (listView != null) {
                listView.setLoadState(1);
            }
            Logger.log("cleaner", "task onFailed");
        }
    }

    @Override
    public void onSuccess(int taskId) {
        if (taskId == 1001 && loadTask != null) {
            // The returned paging state is adopted even when the result is null, so the next
            // loadData sees the updated has-more flag.
            loadMoreContext = loadTask.getPageInfo();
            if (loadTask.getHomeResult() != null) {
                bindItems(loadTask.getHomeResult().items);
            }
        }
    }

}
