/*
 * Shows a paged grid of strategy items loaded from a list URL passed in the starting intent. Each
 * load is a HomeAppInfoRequest whose results are appended to the shared strategies list that also
 * backs the adapter. restartActivity issues the requests and carries the previous request's paging
 * config forward, so each call continues from where the last one stopped. loadListener turns
 * results into loading and load-more states. A tap records the item's id and jumps to its target
 * page. onCreate must read the extras before setting the title, and must run initUI before the
 * first request.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.batch.Collector;
import com.baidu.androidstore.content.gamestrategy.batch.CountListener;
import com.baidu.androidstore.content.gamestrategy.batch.CountingBatcher;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;
import com.baidu.androidstore.content.gamestrategy.request.HomeAppInfoRequest;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.PlaybackTracker;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.widget.OnCompleteListener;
import com.baidu.androidstore.widget.ScrollLoadMoreGridView;

import java.util.ArrayList;
import java.util.List;

public class GameStrategyCollectionActivity extends BaseNavigationActivity {
    /**
     * Always the most recent request; its paging config decides whether another page can be
     * loaded.
     */
    HomeAppInfoRequest request;
    Collector<String> batcher;

    ScrollLoadMoreGridView strategyGrid;
    List<StrategyItem> strategies;
    GameStrategyCollectionAdapter adapter;

    private String strategyListUrl;
    private String strategyTitle;

    private PlaybackTracker playbackTracker = new PlaybackTracker();

    /**
     * Puts the list URL and title into the extras that setupMockPage reads back.
     */
    public static void start(Context context, String strategyList, String title) {
        Intent intent = new Intent(context, GameStrategyCollectionActivity.class);
        intent.putExtra("extra_strategy_list", strategyList);
        intent.putExtra("extra_strategy_title", title);
        context.startActivity(intent);
    }

    /**
     * With a null intent, both the URL and the title stay null.
     */
    private void setupMockPage() {
        Intent intent = getIntent();
        if (intent != null) {
            strategyListUrl = intent.getStringExtra("extra_strategy_list");
            strategyTitle = intent.getStringExtra("extra_strategy_title");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMockPage();
        setNavigationMode(3);
        setNavigationTitle(strategyTitle);

        View view = View.inflate(this, R.layout.strategy_collection_layout, null);
        addContentView(view);
        // initUI creates the empty strategies list, so the following restartActivity sees it empty
        // and starts the initial load with id 1000.
        initUI(view);

        restartActivity();

        batcher = new CountingBatcher<String>(loaderListener);
    }

    // Task id 1000 is the initial load, 1001 loads the next page.
    private TaskCallback loadListener = new TaskCallback() {

        @Override
        public void onSuccess(int taskId) {
            // Items are appended before the branch. For 1001 the load state becomes 0 when further
            // paging exists, -1 when there is no more paging but items are present, and 2 when
            // there is neither.
            if (request != null) {
                strategies.addAll(request.getFeedItems());
                switch (taskId) {
                    case 1000:
                        setLoadingEnabled(strategies != null && !strategies.isEmpty());
                        break;
                    case 1001:
                        if (request.hasPosConfig() || !strategies.isEmpty()) {
                            strategyGrid.setLoadState(request.hasPosConfig() ? 0 : -1);
                        } else {
                            strategyGrid.setLoadState(2);
                        }
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            } else if (taskId == 1000) {
                setLoadingEnabled(false);
            }
        }

        @Override
        public void onFailed(int taskId, int reason) {
            // An initial-load failure still shows content if items already exist. A next-page
            // failure sets load state 1 on an empty list, otherwise 0.
            switch (taskId) {
                case 1000:
                    setLoadingEnabled(strategies != null && !strategies.isEmpty());
                    break;
                case 1001:
                    strategyGrid.setLoadState(strategies == null || strategies.isEmpty() ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void restartActivity() {
        // Null on the first call; later calls reuse the old request's paging config so the new
        // request asks for the following page.
        PagingConfig pagingConfig = null;
        if (request != null) {
            pagingConfig = request.getPosConfig();
        }

        request = new HomeAppInfoRequest(this, strategyListUrl);
        request.setHandler(mainHandler);
        request.setListener(loadListener);
        request.setPosConfig(pagingConfig);
        getCallbackRegistry().add(request);

        // An empty list means nothing has loaded yet, so the loading view is shown and id 1000 is
        // used. Any existing items make this a next-page load, 1001.
        if (strategies != null && strategies.isEmpty()) {
            showLoading();
            request.setTaskId(1000);
        } else {
            request.setTaskId(1001);
        }

        HttpTaskManager.getInstance().execute(request);
    }

    public void initUI(View contentView) {
        View emptyView = contentView.findViewById(R.id.ll_empty);
        initLoading(emptyView);

        strategyGrid = (ScrollLoadMoreGridView) contentView.findViewById(R.id.gv_strategy_collection);
        strategies = new ArrayList<StrategyItem>();
        adapter = new GameStrategyCollectionAdapter(this, strategies);
        strategyGrid.setAdapter(adapter);

        strategyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes strategies directly because the adapter was built on this
                // same list.
                StrategyItem strategy = strategies.get(position);
                if (strategy != null) {
                    // The resource id is recorded under a fixed action key before leaving the
                    // page.
                    ActionDataManager.setString(getApplicationContext(), 68131380, strategy.getResourceId());
                    PageJumper.jumpToPageWithArgs(GameStrategyCollectionActivity.this, strategy.action, strategy.serial, strategy.params, null, 0);
                }
            }
        });

        strategyGrid.setLoadMoreListener(new OnCompleteListener() {

            @Override
            public void onComplete() {
                // A request is made only while paging data remains; otherwise the grid is marked
                // with state 2 and nothing is fetched.
                if (request.hasPosConfig()) {
                    restartActivity();
                } else {
                    strategyGrid.setLoadState(2);
                }
            }
        }, false);
    }
    
    /**
     * Each resource id the batcher delivers is recorded under its own action key; the total is
     * ignored.
     */
    private CountListener<String> loaderListener = new CountListener<String>() {

        @Override
        public void onItem(String resourceId, int index) {
            ActionDataManager.setString(GameStrategyCollectionActivity.this, 68131393, resourceId);
        }

        @Override
        public void onTotal(int total) {
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushing delivers any ids still held by the batcher to loaderListener before the
        // activity goes away.
        batcher.flush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tracker is paused and resumed with the activity so it follows the visible lifetime.
        playbackTracker.pause();
    }

    @Override
    public void onResume(){
        super.onResume();
        playbackTracker.resume(this);
    }
}
