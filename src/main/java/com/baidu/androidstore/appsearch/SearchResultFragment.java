/*
 * Runs an app search and shows its results as a list of cards, while recording statistics about
 * searches, clicks and downloads. A search enters through postSearch or startSearch, which store
 * the keyword and either defer it through pendingLoad until onCreateView or call loadData;
 * loadData sends the previous SearchReport, starts a new one and hands the keyword to the
 * SearchPresenter built in onCreate. The presenter is given this fragment as its ResultListener,
 * and the callbacks onResultWithCode, onLocalResult and onResult convert raw items into CardModel
 * objects in addCards and push them into the CardFactory behind the list adapter. Item clicks
 * arrive as SearchResultItem events on the "search_normal" bus, registered in onCreate and
 * unregistered in onDestroy. onDestroy also saves every CardStatInfo holder and sends the last
 * report.
 */
package com.baidu.androidstore.appsearch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchCode;
import com.baidu.androidstore.appsearch.event.SearchResultItem;
import com.baidu.androidstore.appsearch.helper.CorrectionTip;
import com.baidu.androidstore.appsearch.helper.ResultListener;
import com.baidu.androidstore.appsearch.helper.SearchPresenter;
import com.baidu.androidstore.appsearch.model.SearchReport;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.performance.SearchStat;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.cards.RecommendAppData;
import com.baidu.androidstore.ui.cards.VideoCollectionCardData;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;
import com.baidu.androidstore.widget.pull.loading.PullViewMode;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the result of search.
 *
 */
public class SearchResultFragment extends BaseAppFragment implements View.OnClickListener, ResultListener,
        OnRefreshListener {

    private final static String TAG = SearchResultFragment.class.getSimpleName();

    // 搜索关键词记录
    public static List<String> searchKeywords = new ArrayList<String>();


    /**
     * Inflated in onCreateView; initViews looks up every child view from it, so initViews must run
     * after inflation and before any method that touches those views.
     */
    private View rootView;

    // 搜索结果列表的HeaderView
    private View resultHeaderLayout;
    private TextView resultHeaderText;
    private View noResultLayout;
    private TextView noResultText;

    private ScrollLoadMoreStatisListView listView;
    private LinearLayout resultLayout;
    private View correctTitleLayout;
    private TextView correctContentText;

    /**
     * True while the list shows recommendations from onLocalResult instead of real hits; loadData
     * resets it to false for each new search. It picks the stat keys in recordClickStat, the value
     * of getContentType and which detail-page path onEventMainThread takes.
     */
    private boolean isRecommend;
    private boolean isHintSearch = false; // 是否是联想词搜索
    /**
     * Set from outside through setSearchType; loadData copies it into SearchReport.source, and
     * onAppInfoShow and onEventMainThread branch on the values 2, 4 and 5.
     */
    private int searchType;
    private String keyword;

    /**
     * Created in onCreate, cancelled and set to null in onDestroy. Its enabled flag is switched on
     * only in startSearch and off only in searchCorrectedKeyword, and the callbacks read
     * isEnabled() to record separate stats for searches run on the corrected keyword.
     */
    private SearchPresenter searchLoader;
    /**
     * Created in initViews and set as the adapter's data source, so cards added here reach the
     * list; it is null until onCreateView runs, which is why onProgress and onAppStateChanged
     * check it.
     */
    private CardFactory cardManager;

    /**
     * Set when startSearch runs before activity is available; onCreateView then replays the stored
     * keyword and isHintSearch.
     */
    private boolean pendingLoad = false; // 是否有排队等待加载的任务
    private CorrectionTip hintCardHelper;
    /**
     * One report per search: loadData sends and replaces it, onDestroy sends it and sets it to
     * null. installApp, recordClickStat and the detail branch of onEventMainThread read it without
     * a null check, so they expect loadData to have run first.
     */
    private SearchReport searchStat;

    // 统计搜索的总时间
    private SearchStat statTimer = new SearchStat();

    /**
     * Shared holder for every APP and APP_RELATED card; the next field is the shared holder for
     * every APP_WITH_BANNER card (see addCardData).
     */
    private CardStatInfo hintCardData = new CardStatInfo(CardType.APP.name);
    private CardStatInfo recommendCardData = new CardStatInfo(CardType.APP_WITH_BANNER.name);
    /**
     * Every holder that saveAllStatInfo flushes; addCardData appends a new holder for each card of
     * any other type, so the list keeps growing for the fragment's lifetime.
     */
    private List<CardStatInfo> cardDataList = new ArrayList<>();

    /**
     * Adds the two shared holders up front, so saveAllStatInfo reaches them whether or not a card
     * of their type was ever added.
     */
    public SearchResultFragment() {
        cardDataList.add(hintCardData);
        cardDataList.add(recommendCardData);
    }

    /**
     * Resolves the header, no-result, correction and list views from rootView, then wires the list
     * to a CardListAdapter whose data source is a new CardFactory.
     */
    private void initViews() {
        // 结果列表 Header
        resultHeaderLayout = rootView.findViewById(R.id.result_header_layout);
        noResultLayout = rootView.findViewById(R.id.noresult_header_layout);
        resultHeaderText = (TextView) resultHeaderLayout
                .findViewById(R.id.result_header_text);
        noResultText = (TextView) noResultLayout.findViewById(R.id.search_tv_noresult);

        // 搜索结果列表
        PullToRefreshListView pullListView = (PullToRefreshListView) rootView
                .findViewById(R.id.apps_list_view);
        listView = (ScrollLoadMoreStatisListView) pullListView.getRefreshableView();

        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_result);

        // 搜索结果纠错
        correctTitleLayout = rootView.findViewById(R.id.result_correct_title_layout);
        correctContentText = (TextView) rootView.findViewById(R.id.result_correct_content);

        pullListView.getLoadingLayouts(true,
                true).setViewMode(
                PullViewMode.APPS);
        // Pull-to-refresh is switched off; the inner list is registered as the scroll listener,
        // and more rows come only through the load-more listener set below.
        pullListView.setMode(PullMode.DISABLED);
        pullListView.setOnScrollListener(listView);

        // 列表为空时的视图, 需要去重试
        initEmptyView(rootView.findViewById(R.id.ll_empty));

        // 加载列表数据
        cardManager = new CardFactory();
        CardListAdapter cardAdapter = new CardListAdapter(activity, listView);
        cardAdapter.setFragment(this);
        cardAdapter.setPreloadEnabled(true);
        cardAdapter.setDataSource(cardManager);
        cardAdapter.setPreloadListener(null);
        listView.setAdapter(cardAdapter);

        // This fragment is the load-more listener through OnRefreshListener.
        listView.setLoadMoreListener(this, false);
        listView.setStatEnable(true); // 搜索结果，启动统计

    }

    /**
     * 更新纠错信息<br>
     * 如果是低俗内容，则显示提示卡，否则显示纠错信息
     *
     */
    private void refreshCorrectTitle() {
        // Defaults to true so the text correction appears when there is no suggestion; it becomes
        // false only when the presenter has a suggestion and showHintCard actually displays the
        // card. Example: hasSuggestion true and the tip already clicked, so showHintCard returns
        // false, isCorrect stays true and showCorrectContent runs.
        boolean isCorrect = true;
        if (searchLoader.hasSuggestion()) {
            isCorrect = !showHintCard();
        }
        if (isCorrect) {
            // 否则，不显示低俗提示卡，显示文字提示
            showCorrectContent();
        }
    }

    /**
     * 显示纠错提示
     *
     */
    private void showCorrectContent() {
        // Hides the title when the suggestion is empty or the literal text "null", and records
        // nothing in that case.
        if (TextUtils.isEmpty(searchLoader.getSuggestionText())
                || searchLoader.getSuggestionText().equals("null")) {
            Logger.debug(TAG, "onSetSearchResultCorrectContent : Hide");
            correctTitleLayout.setVisibility(View.GONE);
            return;
        }
        ActionDataManager.putInt(activity, 82331245);
        correctTitleLayout.setVisibility(View.VISIBLE);
        try {
            String suggestText = searchLoader.getSuggestionText();

            // Fills the resource template with the suggestion first and the keyword second; the
            // result is parsed as HTML and LinkMovementMethod makes links in it clickable, while
            // the click listener sends taps to onClick, which reruns the search through
            // searchCorrectedKeyword.
            String correntContentForMat = StringFormatter.format(activity.getResources()
                            .getString(R.string.search_result_correct_content),
                    suggestText, keyword);
            if (!TextUtils.isEmpty(correntContentForMat)) {
                // 查看纠错词与关键词
                ActionDataManager.setString(activity, 68131405, keyword + "|"
                        + suggestText);
                correctContentText.setMovementMethod(LinkMovementMethod.getInstance());
                correctContentText.setText(Html
                        .fromHtml(correntContentForMat));
                correctContentText.setOnClickListener(this);
            } else {
                Logger.debug(TAG, "onSetSearchResultCorrectContent:Error CorrectContentFormat is Empty");
                correctTitleLayout.setVisibility(View.GONE);
            }

            // Stores the suggestion as the report's current word even when the formatted text was
            // empty and the title was hidden.
            if (searchStat != null) {
                searchStat.currentWord = suggestText;
            }
        } catch (Exception e) {
            Logger.debug(TAG,
                    "onSetSearchResultCorrectContent : Error Exception msg : " + e.getMessage());
            correctTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示低俗提示卡<br>
     * 当有低俗建议且提示未被点击过时显示
     *
     * @return 是否成功显示了低俗卡
     */
    private boolean showHintCard() {
        // The card is shown only when the presenter exists, has a suggestion, UiUtils2.isSupported
        // is false and AppConfig says the tip was not clicked yet. The CorrectionTip is built
        // lazily on correctTitleLayout and reused later; in every other case an existing tip is
        // hidden and false is returned, which makes refreshCorrectTitle fall back to the text
        // correction.
        boolean bool ;
        if (searchLoader != null && searchLoader.hasSuggestion() && !UiUtils2.isSupported(activity) && !AppConfig
                .getInstance(activity).isSexSearchTipClick()) {
            if (hintCardHelper == null) {
                hintCardHelper = new CorrectionTip(correctTitleLayout, getActivity());
            }
            hintCardHelper.setText(searchLoader.getHint());
            hintCardHelper.show();
            bool = true;
        } else {
            if (hintCardHelper != null) {
                hintCardHelper.hide();
            }
            bool = false;
        }
        return bool;
    }

    /**
     * 清除搜索词缓存
     *
     */
    private static void clearSearchKeywords() {
        if (searchKeywords != null) {
            searchKeywords.clear();
        }
    }

    /**
     * 添加卡片
     *
     * @param cardList 卡片数据集合
     * @return 实际添加的卡片数
     */
    private int addCards(List<Object> cardList) {
        // Returns 0 for a null or empty list. Each entry is converted by the CardCreator
        // registered for its cardType, adjusted for its card kind, filtered on its JumpInfo,
        // tagged with a link and the current content type, and added to cardManager; the count
        // covers only cards that addCard accepted.
        if (cardList == null || cardList.size() == 0) {
            return 0;
        }
        int addCount = 0;
        CardCreator converter = null;
        for (Object card : cardList) {
            // Only CardItem entries trigger a registry lookup by their cardType.
            if (card instanceof CardItem) {
                converter = CardRegistry.getInstance().getPresenterByIndex(((CardItem) card).cardType);
            }

            if (converter == null) {
                Logger.verbose(TAG, "NO converter:" + card);
            }
            if (converter != null) {
                CardModel cardInfo = converter.createCardInfo(card);
                if (cardInfo == null) {
                    Logger.debug(TAG, "convert failed:" + card);
                    continue;
                }

                // RecommendAppData cards are set to mode 2; a video collection card switches the
                // host window's pixel format to translucent.
                if (cardInfo instanceof RecommendAppData) {
                    ((RecommendAppData) cardInfo).setMode(2);
                } else if (cardInfo instanceof VideoCollectionCardData) {
                    getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
                }

                JumpInfo jumpInfo = cardInfo.getJumpInfo();
                if (jumpInfo != null) {
                    int jumpType = jumpInfo.type;
                    // A card whose JumpInfo type and params make IntentValidator.canJumpByType
                    // return true is dropped before it is added; cards without JumpInfo go
                    // through.
                    if (IntentValidator.canJumpByType(jumpType, jumpInfo.params)) {
                        Logger.debug(TAG, "jump type:" + jumpType + " NOT support, ignore");
                        continue;
                    }
                }

                CardUtils.openLinkOrFallback(cardInfo, searchLoader.getUrl(), "local://appSearch");
                // getContentType reads isRecommend at this moment, so callers must set isRecommend
                // before calling addCards for the cards to carry the right content type.
                cardInfo.setIndex(getContentType());

                // addCard may refuse a card; only accepted cards get a stat holder and are
                // counted.
                if (cardManager.addCard(cardInfo, false)) {
                    addCardData(cardInfo);
                    addCount++;
                }
                Logger.verbose(TAG, "添加卡片:" + cardInfo.getClass().getSimpleName());
            }
        }
        return addCount;
    }

    /**
     * 记录点击统计信息
     *
     */
    private void recordClickStat(final int type, final AppInfoOv info, final int position) {
        // Ignores a null app. The key depends on type, which onEventMainThread fills with the
        // event count, and on isRecommend, giving four possible keys. The value is
        // queryId_packageId_position; for example, queryId q1, package id 9 and position 3 give
        // "q1_9_3".
        if (info != null) {
            int key;
            if (type == 1) {
                key = isRecommend ? 68131037
                        : 68131034;
            } else {
                key = isRecommend ? 68131038
                        : 68131035;
            }
            String packageId = info.getPackageId();
            String log = searchStat.queryId + "_" + packageId + "_" + position;
            ActionDataManager.setString(activity, key, log);

        }
    }

    /**
     * 为卡片设置统计信息
     *
     */
    private void addCardData(CardModel cardInfo) {
        // APP and APP_RELATED cards share hintCardData and banner cards share recommendCardData,
        // each taking listId from the inherited tabListId only while it is still empty, so the
        // first card's tab wins. Any other card gets its own holder with listId from tabListId and
        // subId from the JumpInfo serial, and that holder joins cardDataList. Example: tabListId 7
        // gives listId "7".
        if (cardInfo != null) {
            // 提示卡和相关卡片数据合并统计, 统计字段为提示卡
            if (cardInfo.getCardType() == CardType.APP
                    || cardInfo.getCardType() == CardType.APP_RELATED) {
                if (TextUtils.isEmpty(hintCardData.listId)) {
                    hintCardData.listId = "" + tabListId;
                }
                cardInfo.setAdapter(hintCardData);
                // 推搜卡统计字段为推荐卡
            } else if (cardInfo.getCardType() == CardType.APP_WITH_BANNER) {
                if (TextUtils.isEmpty(recommendCardData.listId)) {
                    recommendCardData.listId = "" + tabListId;
                }
                cardInfo.setAdapter(recommendCardData);
            } else {
                CardStatInfo adapter = new CardStatInfo(cardInfo.getCardType().name);
                adapter.listId = "" + tabListId;
                if (cardInfo.getJumpInfo() != null) {
                    adapter.subId = cardInfo.getJumpInfo().serial;
                }
                cardInfo.setAdapter(adapter);
                cardDataList.add(adapter);
            }
        }
    }

    /**
     * 添加搜索词<br>
     * 用于记录搜索行为
     *
     */
    public static void addSearchKeyword(String text) {
        // Static, so it can be called before any instance exists; the words build up until the
        // next report is sent.
        if (searchKeywords != null) {
            searchKeywords.add(text);
        }
    }

    /**
     * 搜索<br>
     * 若未初始化结束时，放在缓存中等待，一有条件就开始搜索
     *
     */
    private void startSearch(String keyword, boolean isHintSearch) {
        // The keyword and hint flag are stored before the activity check so a deferred search can
        // replay them from onCreateView.
        this.keyword = keyword;
        this.isHintSearch = isHintSearch;
        if (activity == null) {
            pendingLoad = true;
        } else {
            pendingLoad = false;
            if (searchLoader != null) {
                searchLoader.setEnabled(true);
            }
            if (cardManager != null) {
                // clear(true) removes the previous search's cards before the new request is made.
                cardManager.clear(true);
            }
            loadData();
        }
    }

    /**
     * 使用纠错的关键词进行搜索
     *
     */
    private void searchCorrectedKeyword(String keyword, boolean isHintSearch) {
        // onClick calls this with the current keyword and true, so the search uses the keyword
        // stored in the field, and the presenter's enabled flag is switched off before loadData.
        this.keyword = keyword;
        this.isHintSearch = isHintSearch;

        String oldKeyword = null;
        if (searchLoader != null) {
            oldKeyword = searchLoader.getSuggestionText();
            searchLoader.setEnabled(false);
        }
        // Records "keyword|suggestion" when the presenter returned a suggestion, otherwise the
        // keyword alone; for example, keyword "calcu" with suggestion "calculator" gives
        // "calcu|calculator".
        String record = oldKeyword != null ? keyword + "|" + oldKeyword : keyword;
        ActionDataManager.setString(activity, 68131172,
                record);
        correctTitleLayout.setVisibility(View.GONE);
        loadData();
    }

    @Override
    protected void loadData() {
        // Does nothing while activity is null. Otherwise it sends the previous report, clears the
        // shared keyword list and starts a fresh SearchReport before making the request.
        if (activity != null) {
            if (searchStat != null) {
                searchStat.send(activity);
                searchStat = null;
                clearSearchKeywords();
            }
            searchStat = new SearchReport();
            isRecommend = false;
            // The request is made only with a presenter and a keyword, but the list is hidden and
            // loading is shown either way.
            if (searchLoader != null && keyword != null) {
                searchStat.source = searchType;
                searchLoader.search(keyword, searchStat);
            }
            listView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            showLoading();
            statTimer.startResult();
        }
    }

    /**
     * Returns the search type that setSearchType stored.
     */
    public int onShow() {
        return searchType;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        ActionDataManager.putInt(activity, 82331107);
    }

    /**
     * Passes the retry on to the presenter; does nothing after onDestroy has set it to null.
     */
    @Override
    public void onBackExhausted() {
        if (searchLoader != null) {
            searchLoader.retry();
        }

    }

    /**
     * Inflates the layout, wires views, registers the "search-result" page, and only then replays
     * a search that startSearch deferred, because loadData needs the views built by initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        initViews();
        PageInfo base = new PageInfo();
        base.setName("search-result");
        base.setTitle("local://search/result");

        onAppSelected(base);

        if (pendingLoad && rootView != null) {
            startSearch(keyword, isHintSearch);
        }
        return rootView;
    }

    @Override
    public void onAppInfoShow(Context context, AppInfoOv appInfo, View txtInstallProgress) {
        installApp(context, appInfo, txtInstallProgress);
        if (searchType == 4) {

            ActionDataManager.putInt(context, 82331197);

        } else if (searchType == 2) {

            ActionDataManager.setString(context, 68131217,
                    appInfo.getPackageName());

        } else if (searchType == 5) {

            ActionDataManager.putInt(context, 82331556);
        }
    }


    /**
     * 进度变化观察者
     *
     */
    @Override
    public void onProgress(String packageName, int progress) {
        if (cardManager != null) {
            cardManager.onCardPosition(packageName, progress);
        }

    }

    /**
     * 应用状态变化观察者
     *
     */
    @Override
    public void onAppStateChanged(String packageName, AppState state) {
        if (cardManager != null) {
            cardManager.onCardApp(packageName, state);
        }
    }

    /**
     * 无搜索结果时显示推荐内容
     *
     * @param hint    提示语句
     * @param results 搜索结果卡片集合
     */
    @Override
    public void onLocalResult(String hint, List<Object> results) {
        // Shows recommendations when there are no hits: the results container, list, result header
        // and no-result header are all visible and the correction title is hidden. The hint
        // replaces the no-result text only when it is non-empty. isRecommend is set before
        // addCards so these cards get the recommend content type.
        setEmptyState(true);
        resultLayout.setVisibility(View.VISIBLE);
        correctTitleLayout.setVisibility(View.GONE);

        isRecommend = true;
        listView.setVisibility(View.VISIBLE);
        resultHeaderLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.VISIBLE);
        if (hint != null && hint.length() > 0) {
            noResultText.setText(hint);
        }
        resultHeaderText.setText(R.string.maybe_you_insterested);

        addCards(results);
        cardManager.clearCards();

        // 重置列表位置到第一个元素
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });

        // A recommendation-only search is reported with 0 results.
        if (searchStat != null) {
            searchStat.resultCount = 0;
            searchStat.finish();
        }

        ActionDataManager.putInt(activity, 82331008);

        ActionDataManager.setString(activity, 68131105,
                keyword);

        if (!searchLoader.isEnabled()) {
            ActionDataManager.putInt(activity, 82331246);
        }
    }

    /**
     * Posts to the main looper so startSearch, which touches views, runs on the main thread even
     * when this is called from another thread.
     */
    public void postSearch(final String keyword, final boolean isHintSearch) {
        UiUtils2.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                startSearch(keyword, isHintSearch);
            }
        });
    }

    @Override
    public void onResult(boolean success, List<Object> results, boolean hasMore) {
        if (success) {
            if (hasMore) {// 输出了内容，且是查询下一页的操作
                addCards(results);
                cardManager.clearCards();
                listView.setLoadState(0);
            } else {// 没有其他内容了
                listView.setLoadState(2);
            }
        } else {// 输出了错误
            listView.setLoadState(1);
        }
        listView.setLoadable(hasMore);
    }

    /**
     * 搜索数据返回，显示搜索结果
     *
     * @param success 是否成功
     * @param results 搜索结果卡片集合
     * @param hasMore 是否有更多内容需要加载
     * @param count   命中总数量
     */
    @Override
    public void onResultWithCode(final boolean success, List<Object> results,
                                 final boolean hasMore, int count) {
        // Registers the "searchResult" page titled with the presenter's URL, then stops the result
        // timer before showing anything.
        PageInfo appInfoData = new PageInfo();
        appInfoData.setName("searchResult");
        if (searchLoader != null) {
            appInfoData.setTitle(searchLoader.getUrl());
        }
        onAppSelected(appInfoData);

        statTimer.stopResult();
        if (success) {
            setEmptyState(true);
            resultLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            resultHeaderLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            // The header shows the total hit count through the search_result_app format string,
            // and the correction or hint card is refreshed before the cards are added.
            resultHeaderText.setText(getString(R.string.search_result_app, count));
            refreshCorrectTitle();

            addCards(results);
            cardManager.clearCards();
            // 重置列表位置到第一个元素
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });

            if (searchStat != null) {
                searchStat.resultCount = count;
                searchStat.finish();
            }

            ActionDataManager.putInt(activity, 82331108);

            if (searchLoader != null && !searchLoader.isEnabled()) {
                ActionDataManager.putInt(activity, 82331248);
            }
        } else {
            // On failure the list is hidden, the report gets resultCount -1 and
            // setEmptyState(false) brings up the empty view from initViews.
            listView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            if (searchStat != null) {
                searchStat.resultCount = -1;
                searchStat.finish();
            }

            setEmptyState(false);

            ActionDataManager.putInt(activity, 82331007);

            ActionDataManager.setString(activity, 68131176,
                    keyword);

            if (searchLoader != null && !searchLoader.isEnabled()) {
                ActionDataManager.putInt(activity, 82331247);
            }
        }

        // When the count does not exceed the returned items, the load state is set to 0 and the
        // loadable flag is left as it was; otherwise the flag follows hasMore. Example: count 12
        // with 12 items takes the first branch; count 50 with 20 items sets loadable to hasMore.
        if (count <= results.size()) {
            listView.setLoadState(0);
        } else {
            listView.setLoadable(hasMore);
        }

    }

    @Override
    public void installApp(final Context context, final AppInfoOv appInfo,
                           final View txtInstallProgress) {

        if (isHintSearch) {
            ActionDataManager.putInt(activity, 82331182);
        }

        if (!searchLoader.isEnabled() && !isRecommend) {
            ActionDataManager.setString(activity,
                    68131173, appInfo.getName());
        }

        int offerType = appInfo.getOfferType();
        String packageId = appInfo.getPackageId();
        searchStat.addDownload(packageId + "_" + offerType);

        ActionDataManager.addInt(context, 68131036, offerType);
        // The button is disabled for 100 ms and enabled again once the download has started, so a
        // second tap in that window does nothing.
        txtInstallProgress.setClickable(false);

        // Start the download after 100 ms
        txtInstallProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadApp(context, appInfo);
                txtInstallProgress.setClickable(true);
            }
        }, 100);

    }

    /**
     * Must be called before loadData to reach the report, because loadData copies the value into
     * SearchReport.source.
     */
    public void setSearchType(int searchType) {

        this.searchType = searchType;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built with this fragment as listener before the bus registration, so
        // both exist before onCreateView can start a deferred search.
        super.onCreate(savedInstanceState);
        searchLoader = new SearchPresenter(activity, this);

        EventBusFactory.register("search_normal", this);
    }

    @Override
    public int getContentType() {
        return isRecommend ? 524288
                : 458752;
    }

    /**
     * Calls saveAndReset on every holder in cardDataList, the two shared ones and one per other
     * card type that was added.
     */
    public void saveAllStatInfo() {
        Logger.debug(TAG, "saveAllStatInfo:" + hashCode());
        for (CardStatInfo adapter : cardDataList) {
            adapter.saveAndReset(getActivity());
        }
    }

    @Override
    public void onPause() {
        // Posts SearchCode(3) on the "search_normal" bus before the base class pauses.
        EventBusFactory.post("search_normal",
                new SearchCode(3));
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // A tap on the correction text reruns the search through searchCorrectedKeyword; a tap on
        // the download button registers the "prediction" page. Every click is then passed to the
        // base class.
        if (v.getId() == R.id.result_correct_content) {
            searchCorrectedKeyword(keyword, true);
        } else if (v.getId() == R.id.fl_app_download_install) {
            PageInfo appInfoData = new PageInfo();
            appInfoData.setName("prediction");
            if (searchLoader != null) {
                appInfoData.setTitle(searchLoader.getUrl());
            }
            onAppSelected(appInfoData);

        }
        super.onClick(v);
    }

    @Subscribe
    public void onEventMainThread(SearchResultItem event) {

        // Null events and events without app info are ignored. The event count is passed as the
        // click-stat type, and a count of 2 records only that stat with no navigation.
        if (event != null) {
            int position = event.getPosition();
            AppInfoOv appInfo = event.getInfo();
            View view = event.getView();
            if (appInfo != null) {
                int count = event.getCount();
                recordClickStat(event.getCount(), appInfo, position);
                if (count != 2) {
                    installHandler.handleItemClick(this, view, appInfo, position);

                    PageInfo appInfoData = new PageInfo();
                    appInfoData.setName("searchResult");
                    if (searchLoader != null) {
                        appInfoData.setTitle(searchLoader.getUrl());
                    }
                    onAppSelected(appInfoData);

                    // The referrer is "hint", "recommend", "hintrecommend" or empty, depending on
                    // the two flags.
                    StringBuilder ref = new StringBuilder();

                    if (isHintSearch) {
                        ref.append("hint");
                    }

                    if (isRecommend) {
                        ref.append("recommend");
                    }
                    final String refer = ref.toString();

                    // Recommendation clicks open IntentLauncher.openGooglePlay with the app
                    // summary when the store is installed and the app is marked ignored; otherwise
                    // they open the detail page with content type 17, adding the session id only
                    // when flags equal 2.
                    if (isRecommend) {
                        if (ObtainDataUtils.isGooglePlayInstalled(activity) &&
                                appInfo.isIgnored()) {
                            ActionDataManager.setString(activity,
                                    68131191,
                                    appInfo.getPackageName());
                            ActionDataManager.setString(activity,
                                    68131201,
                                    appInfo.getPackageName());
                            IntentLauncher.openGooglePlay(appInfo.getSummary(), activity);
                        } else {
                            if (appInfo.getFlags() == 2) {
                                final String sessionId = appInfo.getSessionId();
                                AppDetailActivity.start(activity, appInfo.getDocId(),
                                        appInfo.getPackageName(), 17,
                                        refer, position, sessionId, null);
                            } else {
                                AppDetailActivity.start(activity, appInfo.getDocId(),
                                        appInfo.getPackageName(), 17,
                                        refer, position);
                            }
                        }
                    } else {
                        // Normal hits start at content type 16, or 39 after a corrected search; in
                        // the detail branch searchType 2 or 5 overrides this. Example: searchType
                        // 5 after a corrected search starts at 39 and ends at 57.
                        int contentType = 16;
                        if (!searchLoader.isEnabled()) {
                            contentType = 39;
                        }
                        if (ObtainDataUtils.isGooglePlayInstalled(activity) &&
                                appInfo.isIgnored()) {
                            ActionDataManager.setString(activity,
                                    68131191,
                                    appInfo.getPackageName());
                            ActionDataManager.setString(activity,
                                    68131201,
                                    appInfo.getPackageName());
                            IntentLauncher.openGooglePlay(appInfo.getSummary(), activity);
                        } else {
                            if (searchType == 2) {
                                contentType = 44;
                            } else if (searchType == 5) {
                                contentType = 57;
                            }
                            // The report's query id is passed to the detail page so the click can
                            // be tied to this search.
                            final String queryId = searchStat.queryId;
                            if (appInfo.getFlags() == 2) {
                                final String sessionId = appInfo.getSessionId();
                                AppDetailActivity.start(activity, appInfo.getDocId(),
                                        appInfo.getPackageName(), contentType, refer, position, sessionId, queryId);
                            } else {
                                AppDetailActivity.start(activity, appInfo.getDocId(),
                                        appInfo.getPackageName(), contentType, refer, position,
                                        null, queryId);
                            }
                        }
                        if (!searchLoader.isEnabled()) {
                            ActionDataManager.setString(activity,
                                    68131175,
                                    appInfo.getName());
                        }

                    }

                    // Every click that reached navigation is added to the report as
                    // packageId_position.
                    if (searchStat != null) {
                        searchStat.addAction(appInfo.getPackageId() + "_" + position);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.unregister("search_normal", this);
        saveAllStatInfo();
        if (searchStat != null) {
            searchStat.send(activity);
            searchStat = null;
            clearSearchKeywords();
        }

        if (searchLoader != null) {
            searchLoader.cancel();
            searchLoader = null;
        }
    }
}
