/*
 * Search landing page: a hot-word list in a child HotWordFragment, a wrapping row of "new hot"
 * word chips, a top-charts entry, and history and prediction calls through SearchController.
 * loadData runs two separate loads. A ListLoader returns hot words through hotWordListener to the
 * child fragment. A HotWordTask runs on HttpTaskManager, and its success callbacks, matched by
 * task hash, build the chips and stop the spinner. A tap on a chip opens charts, app details,
 * special topics or a web page according to its type, or else submits a search on the
 * "search_normal" bus. Both word lists stay in fields so that a rebuilt view reuses them, and
 * onDestroy cancels loaders and resets the controller.
 */
package com.baidu.androidstore.appsearch;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appsearch.helper.ListLoader;
import com.baidu.androidstore.appsearch.helper.SearchController;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchCode;
import com.baidu.androidstore.appsearch.event.SearchTextItem;
import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.cache.userinfo.SearchHistoryDao;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.request.HotWordTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.settings.CacheConfigState;
import com.baidu.androidstore.settings.CacheConstants;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.performance.SearchStat;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.AppTopChartsActivity;
import com.baidu.androidstore.ui.SpecialActActivity;
import com.baidu.androidstore.ui.adapter.SearchHistoryAdapter;
import com.baidu.androidstore.ui.appstatus.ActionCallback;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.appstatus.ListDataCallback;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchMainFragment extends BaseAppFragment
        implements OnClickListener, OnTouchListener, OnItemClickListener,
        OnHotWordClickListener, CacheTaskCallback, ActionCallback {

    private static final String TAG = SearchMainFragment.class.getSimpleName();

    /**
     * Filled by hotWordListener and reused by loadHotWords instead of a reload when it is
     * non-empty.
     */
    List<SearchItem> hotWordList;

    /**
     * Created in onCreate and set to null in onDestroy; onActionResult and the history-clear click
     * use it without a null check.
     */
    private SearchController historyManager;

    private HotWordFragment hotWordFragment;

    private View rootView;

    private TextView loadFailedView;

    private ImageView loadingView;

    private SearchHistoryAdapter historyAdapter;

    private RelativeLayout newHotContainer;

    /**
     * Its task id is its own hashCode, and onSuccess, onCacheSuccess and onFailed compare their
     * type argument against that hash so they ignore other tasks.
     */
    private HotWordTask newHotTask;

    /**
     * Set only from newHotTask results; null or empty makes onBackExhausted show the failure text.
     */
    private List<SearchItem> simpleHotWords;

    private ListLoader hotWordLoader;

    /**
     * Replaces the contents of hotWordList in place, or creates it on first use, before passing it
     * to the child fragment; only a load with data stops the chart exposure timing.
     */
    private ListDataCallback<SearchItem> hotWordListener = new ListDataCallback<SearchItem>() {

        @Override
        public void onDataLoaded(List<SearchItem> data, boolean added, boolean noData) {
            if (added && data != null) {
                if (hotWordList != null) {
                    hotWordList.clear();
                } else {
                    hotWordList = new ArrayList<SearchItem>();
                }
                hotWordList.addAll(data);
                updateHotWordFragment(hotWordList);

                if (!noData) {
                    chartExposure.stopLoading();
                }
            }
        }
    };

    private Animation loadingAnimation;

    /**
     * Timing is started in loadData and stopped when hot words with data arrive.
     */
    SearchStat chartExposure = new SearchStat();

    /**
     * Loads the spinner animation once and reuses it; the linear interpolator keeps the rotation
     * at a steady speed. It is paired with onBackExhausted, which stops it.
     */
    private void onShow() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.anim_loading);
        }

        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    /**
     * Runs on both success and failure of the chip task; the failure text shows only when no chips
     * are available.
     */
    private void onBackExhausted() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        if (simpleHotWords == null || simpleHotWords.size() == 0) {
            loadFailedView.setVisibility(View.VISIBLE);
        } else {
            loadFailedView.setVisibility(View.GONE);
        }
    }

    private void loadHotWords() {
        // Reuses words kept from an earlier load, so recreating the view does not refetch them.
        if (hotWordList != null && hotWordList.size() > 0) {
            updateHotWordFragment(hotWordList);
        } else {
            hotWordLoader = new ListLoader(activity, hotWordListener, null);
            hotWordLoader.start();
        }
    }

    private void loadNewHot() {
        // The spinner is shown only on the network path; cached chips are rebuilt right away.
        if (simpleHotWords != null && simpleHotWords.size() > 0) {
            buildNewHotViews();
        } else {
            onShow();

            newHotTask = new HotWordTask(activity, "44126");
            newHotTask.setTaskId(newHotTask.hashCode());
            newHotTask.setHandler(new Handler(Looper.getMainLooper()));
            newHotTask.setListener(this);

            // A cache lifetime is applied only after the cache config has loaded; otherwise the
            // task keeps its default.
            if (CacheConfigState.loaded) {
                newHotTask.setCacheTtl(CacheConstants.newHotCacheMillis);
            }

            // Attaches the previous page as referer before the task is executed.
            ObtainDataUtils.addPrevPageReferer(activity, newHotTask);

            HttpTaskManager.getInstance().execute(newHotTask);
        }
    }

    private void openTopCharts() {
        // Reports the chart page first, then starts the charts screen.
        onAppSelected(
                new PageInfo("searchChart",
                        "local://search/searchChart", ""));
        ActionDataManager.putInt(activity, 82331411);

        AppTopChartsActivity.start(activity, 4,
                1, 1,
                getString(R.string.search_main_chart));
    }

    /**
     * Lays out chips like wrapped text. maxWidth is the screen width minus (margin + space) * 2,
     * and a chip moves to a new row when lastLeft >= maxWidth - width. For example, with
     * widthPixels 720, margin 16 and space 8, maxWidth is 672; chips 200 wide land at left 8, 216
     * and 424, then lastLeft 632 >= 472 wraps to left 8 on the next row.
     */
    private void buildNewHotViews() {
        if (simpleHotWords == null) {
            return;
        }

        int size = simpleHotWords.size();
        if (size <= 0) {
            return;
        }

        Resources res = activity.getResources();
        final int space = res
                .getDimensionPixelSize(R.dimen.newhot_space);

        final int margin = res.getDimensionPixelOffset(R.dimen.newhot_margin);

        DisplayMetrics dm = res.getDisplayMetrics();
        int maxWidth = dm.widthPixels - (margin + space) * 2;

        // Clears earlier chips so a rebuild does not add them twice.
        newHotContainer.removeAllViews();

        int lastLeft = space, lastTop = space;
        int maxHeight = 0;

        for (int i = 0; i < size; i++) {
            View hotwordView = View.inflate(activity,
                    R.layout.search_newhot_item, null);
            // Every chip shares one id so onClick can route it; the item itself travels in the
            // tag.
            hotwordView.setId(R.id.search_new_hotword);

            final RecyclingImageView imageView = (RecyclingImageView) hotwordView
                    .findViewById(R.id.iv_newhot_icon);

            TextView textView = (TextView) hotwordView
                    .findViewById(R.id.tv_newhot_name);

            SearchItem item = simpleHotWords.get(i);
            String title = item.getName();
            // Items with an empty name get no chip, but their index i is still used, so sortIndex
            // can skip numbers.
            if (title != null && title.length() > 0) {
                textView.setText(title);

                // The icon becomes visible only in onLoadingComplete; the other loader callbacks
                // do nothing.
                if (!TextUtils.isEmpty(item.getThemeImage())) {
                    ImageLoader loader = ImageLoader.getInstance();
                    loader.loadImage(item.getThemeImage(),
                            new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {

                                @Override
                                public void onLoadingFailed(String s, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason reason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view,
                                        com.nostra13.universalimageloader.view.RecyclingDrawable drawable) {
                                    imageView.setImageDrawable(drawable);
                                    imageView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingStarted(String uri, View view) {
                                }

                                @Override
                                public void onLoadingCancelled(String uri, View view) {

                                }
                            });
                } else {
                    imageView.setVisibility(View.GONE);
                }

                int wSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                int hSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                hotwordView.measure(wSpec, hSpec);
                int height = hotwordView.getMeasuredHeight();
                int width = hotwordView.getMeasuredWidth();
                // maxHeight is the tallest chip so far across all rows and is never reset, so each
                // row step uses that height plus space.
                if (maxHeight <= height)
                    maxHeight = height;

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        width, height);

                if (lastLeft >= maxWidth - width) {
                    lastLeft = space;
                    lastTop += (maxHeight + space);
                }

                lp.topMargin = lastTop;
                lp.leftMargin = lastLeft;
                newHotContainer.addView(hotwordView, lp);

                lastLeft += (width + space);

                item.sortIndex = i;
                hotwordView.setTag(item);
                hotwordView.setOnClickListener(SearchMainFragment.this);
            }
        }
    }

    /**
     * Empty or null values are only logged, not recorded.
     */
    private void logStat(int action, String value) {
        if (isNotEmpty(value)) {
            ActionDataManager.setString(activity, action, value);
        } else {
            Logger.log(TAG, "sorry,it can't be stat, because the value is null");
        }
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_search_main,
                container, false);
        rootView.setOnTouchListener(this);

        historyAdapter = new SearchHistoryAdapter(activity, this);

        // The child fragment must be declared in the inflated layout under this id, or the next
        // line fails.
        hotWordFragment = (HotWordFragment) getChildFragmentManager().findFragmentById(R.id.fragment_hotword);
        hotWordFragment.setClickListener(this);

        newHotContainer = (RelativeLayout) rootView
                .findViewById(R.id.rl_newhot_container);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_newhot_loading);
        loadFailedView = (TextView) rootView.findViewById(R.id.tv_loading_failed);

        View chart = rootView.findViewById(R.id.search_main_chart);
        chart.setOnClickListener(this);
    }

    private void openSpecialAct(SearchItem item) {
        // Opens only when both name and params are non-empty, passing params, name and source 10.
        if (isNotEmpty(item.getName())
                && isNotEmpty(item.getParams())) {
            SpecialActActivity.launch(activity, item.getParams(), item.getName(),
                    10);
        }
    }

    private void openAppDetail(SearchItem item, int position) {
        // params is used as the app id, with source 43 and the chip position.
        if (isNotEmpty(item.getParams())) {
            AppDetailActivity.start(activity, item.getParams(), null,
                    43, "", position);
        }
    }

    private void updateHotWordFragment(List<SearchItem> hotwords) {
        if (hotwords != null) {
            hotWordFragment.setHotWords(hotwords);
        }
    }

    private void openTopChartsItem(SearchItem item) {
        // params must hold an integer, which is parsed as the chart type.
        if (isNotEmpty(item.getParams())) {
            AppTopChartsActivity.start(activity,
                    Integer.valueOf(item.getParams()), 0,
                    0, item.getName());
        }
    }

    /**
     * Trims the text and ignores blank input; otherwise it queries the controller and posts the
     * text to the search bus.
     */
    private void onSearchSubmit(String text) {
        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                queryPrediction(text);
                EventBusFactory.post("search_normal",
                        new SearchTextItem(text, 0, 2));
            }
        }
    }

    /**
     * keywords must not be null, because its size is logged before the chips are built.
     */
    private void setNewHotWords(List<SearchItem> keywords) {
        simpleHotWords = keywords;

        Logger.log(TAG, "showNewHotView mSimpleHotWordList size:" + simpleHotWords.size());

        buildNewHotViews();
    }

    private void openWebView(SearchItem item) {
        String name = item.getName();
        // Both params and name are checked, but it is the item's URL that is logged and opened.
        if (isNotEmpty(item.getParams()) && isNotEmpty(name)) {
            logStat(68131219, item.getUrl());
            WebViewActivity.startWithUrl(activity, item.getUrl(), name,
                    -1);
        }
    }

    private boolean isNotEmpty(String text) {
        return (text != null && text.length() > 0);
    }

    /**
     * 加载热词
     */
    @Override
    protected void loadData() {
        // Skipped when there is no activity, because every loader and stat below needs it.
        if (activity != null) {
            loadHotWords();
            loadNewHot();

            PageInfo pi = new PageInfo();
            pi.setName("search");
            pi.setTitle("local://search/main");
            onAppSelected(pi);
            chartExposure.startLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initViews(inflater, container);

        // Each view creation calls loadData, which reuses cached words when present.
        loadData();

        return rootView;
    }

    /**
     * 搜索历史，输入预测数据回调
     */
    @Override
    public void onActionResult(int type, Object obj) {
        // Only type 2 with a SearchKeyEntry is passed to the controller; every other result is
        // ignored.
        if (type == 2) {
            if (obj != null && obj instanceof SearchKeyEntry) {
                SearchKeyEntry keyEntry = (SearchKeyEntry) obj;
                historyManager.loadItem(keyEntry);
            }
        }
    }

    /**
     * 热词点击事件
     */
    @Override
    public void onHotWordClick(View v, SearchItem item) {
        // Only records page info, titled with the hot-word loader's URL when one exists.
        PageInfo pi = new PageInfo();
        pi.setName("hotword");
        if (hotWordLoader != null) {
            pi.setTitle(hotWordLoader.getUrl());
        }
        onAppSelected(pi);
    }

    public void queryPrediction(String s) {
        // historyManager is null before onCreate and after onDestroy, and the text is dropped
        // then.
        if (historyManager != null) {
            historyManager.loadText(s);
        }
    }

    @Override
    public void onProgress(String packageKey, int percent) {

    }

    /**
     * 简单热词加载成功回调
     */
    @Override
    public void onCacheSuccess(int type) {
        // Same handling as onSuccess, for results served from cache.
        if (newHotTask != null && newHotTask.hashCode() == type) {
            setNewHotWords(newHotTask.getHotWords());
            onBackExhausted();
        }
    }

    /**
     * 下载状态改变回调
     */
    @Override
    public void onAppStateChanged(String packageKey, AppState newState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        historyManager = new SearchController(activity);
    }

    @Override
    public void onResume() {
        // Records the stat before the base onResume runs.
        ActionDataManager.putInt(activity, 82331565);
        super.onResume();
    }

    /**
     * hotWordFragment is kept while paused; the child manager that owns it destroys it with this
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 简单热词点击回调
            case R.id.search_new_hotword:
                // The tag is the SearchItem set in buildNewHotViews; its sortIndex is passed to
                // the app detail page.
                SearchItem item = (SearchItem) v.getTag();
                if (item != null) {
                    PageInfo pi = new PageInfo();
                    pi.setName("simple hotword");
                    if (newHotTask != null) {
                        pi.setTitle(newHotTask.getUrl());
                    }
                    onAppSelected(pi);

                    // The navigation activity receives the same page info.
                    if (getActivity() instanceof BaseNavigationActivity) {
                        ((BaseNavigationActivity) getActivity()).setPageInfo(pi);
                    }

                    logStat(68131325, item.getName());

                    // Type 6 opens charts, 1 app detail, 4 a special topic and 2 a web page; any
                    // other type searches by the chip's name.
                    switch (item.getType()) {
                        case 6:
                            // 跳转到排行榜
                            openTopChartsItem(item);
                            break;

                        case 1:
                            // 跳转到应用详情
                            openAppDetail(item, item.sortIndex);
                            break;

                        case 4:
                            // 跳转到专题
                            openSpecialAct(item);
                            break;

                        case 2:
                            // 跳转到web
                            openWebView(item);
                            break;

                        default:
                            // 跳转到搜索结果
                            onSearchSubmit(item.getName());
                            break;
                    }
                }
                break;

            // 搜索排行榜点击
            case R.id.search_main_chart:
                openTopCharts();
                break;

            case R.id.history_clear:
                // 清空历史
                historyManager.stop();
                ActionDataManager.putInt(activity, 82331006);
                break;

            default:
                break;
        }
    }

    /**
     * 简单热词加载失败回调
     */
    @Override
    public void onFailed(int type, int error) {
        if (newHotTask != null && newHotTask.hashCode() == type) {
            onBackExhausted();
        }
    }

    /**
     * 历史搜索文本点击跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (historyAdapter == null || historyManager == null) {
            return;
        }

        try {
            Object obj = historyAdapter.getItem(position);
            // Each history row is a Cursor, converted by readSearch into a SearchKeyEntry.
            if (obj != null && obj instanceof Cursor) {
                Cursor cursor = (Cursor) obj;
                SearchKeyEntry entry = SearchHistoryDao.readSearch(cursor);
                // Submits the entry, echoes its keyword on the search bus, and records the keyword
                // and row position.
                historyManager.submit(entry);

                EventBusFactory
                        .post("search_normal",
                                new SearchTextItem(
                                        entry.keyword));
                ActionDataManager.putInt(activity, 82331004);
                ActionDataManager.setString(activity,
                        68131004,
                        entry.keyword);
                ActionDataManager.addInt(activity,
                        68131005, position);
                PageInfo pi = new PageInfo();
                pi.setName("history");
                pi.setTitle("locat://search/history");
                onAppSelected(pi);
            }
        } catch (Exception e) {
            // Any failure while reading or submitting is printed and the tap is ignored.
            e.printStackTrace();
        }
    }

    /**
     * 简单热词加载成功回调
     */
    @Override
    public void onSuccess(int type) {
        if (newHotTask != null && newHotTask.hashCode() == type) {
            setNewHotWords(newHotTask.getHotWords());
            onBackExhausted();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A move while the page is scrolled posts SearchCode(2), which the log describes as hiding
        // the soft input; it returns false so the touch is not consumed.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.logMessage("getScrollY:" + v.getScrollY());
            if (v.getScrollY() > 0) {
                Logger.logMessage("onTouch hide soft input");
                EventBusFactory.post("search_normal",
                        new SearchCode(2));
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the loader and task and resets the controller, so no further callbacks drive
        // this destroyed fragment.
        if (hotWordLoader != null) {
            hotWordLoader.cancel();
            hotWordLoader = null;
        }

        if (historyManager != null) {
            historyManager.reset();
            historyManager = null;
        }

        if (newHotTask != null) {
            newHotTask.cancel();
        }

        historyAdapter = null;
    }
}
