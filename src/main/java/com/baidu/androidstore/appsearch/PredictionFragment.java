/*
 * Shows the input predictions (keyword entries and app items) listed while the user types a
 * search. queryPrediction hands the text to SearchPredictionHelper on the main thread, and the
 * helper returns results through onDataLoaded, which replaces the adapter's rows. If the first
 * result is a SearchAppItem marked selected, its app is kept in selectedApp so that download
 * progress and state callbacks can redraw that row. A tap on a row either opens that selected app
 * directly or posts the chosen text to the "search_normal" event bus, and records statistics and
 * page info along the way. predictor is created in onCreate and cancelled in onDestroy.
 */
package com.baidu.androidstore.appsearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appsearch.helper.SearchPredictionHelper;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchKeyword;
import com.baidu.androidstore.appsearch.event.SearchTextItem;
import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.adapter.SearchResultAdapter;
import com.baidu.androidstore.ui.appstatus.ActionCallback;
import com.baidu.androidstore.ui.appstatus.ContentTypeProvider;
import com.baidu.androidstore.ui.appstatus.ListDataCallback;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索输入预测页
 */
public class PredictionFragment extends BaseAppFragment implements OnItemClickListener,
        ContentTypeProvider, ActionCallback, ListDataCallback<Object> {

    /**
     * Built in onCreateView with this fragment passed for both of its callback parameters; it
     * holds whatever list onDataLoaded last set, and onShow empties it.
     */
    SearchResultAdapter predictionAdapter;

    /**
     * Created in onCreate with this fragment as its ListDataCallback, so its results arrive in
     * onDataLoaded; it is null-checked before each use.
     */
    SearchPredictionHelper predictor;

    /**
     * Only ever set from a first-position SearchAppItem marked selected, and it is the only app
     * whose progress and state callbacks are applied; a later result whose first item is not
     * selected leaves it unchanged.
     */
    private AppInfoOv selectedApp;

    /**
     * Records the current input (wd) together with the chosen suggestion (sug) as one JSON string,
     * e.g. {"wd":"cam","sug":"Camera"}; nothing is recorded when predictor is null, and a JSON
     * error is only printed.
     */
    private void reportPrediction(String sug) {
        if (predictor != null) {
            String wd = predictor.getInput();
            try {
                JSONObject json = new JSONObject();
                json.put("wd", wd);
                json.put("sug", sug);
                ActionDataManager.setString(activity, 68131069,
                        json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing to load here; predictions appear only after queryPrediction.
     */
    @Override
    protected void loadData() {
    }

    public void onShow() {
        // Does nothing before onCreateView has built the adapter; otherwise it swaps in a new
        // empty list so rows from an earlier input are not shown.
        if (predictionAdapter != null) {
            predictionAdapter.setItems(new ArrayList<Object>());
            predictionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_search_prediction, container, false);
        ListView predictionList = (ListView) root.findViewById(R.id.search_prediction_listview);
        // Row taps come back to onItemClick on this fragment.
        predictionList.setOnItemClickListener(this);
        predictionAdapter = new SearchResultAdapter(activity, this, this);
        predictionList.setAdapter(predictionAdapter);
        // Reports a fixed initial page before any prediction has loaded; later reports use the
        // predictor's URL as the title.
        PageInfo pi = new PageInfo();
        pi.setName("prediction");
        pi.setTitle("locat://prediction");
        onAppSelected(pi);
        return root;
    }

    @Override
    public void onActionResult(int type, Object obj) {
        return;
    }

    @Override
    public void onAppInfoShow(Context context, AppInfoOv appInfo, View v) {
        // The download or install control inside a row goes straight to the base fragment's
        // installApp.
        installApp(context, appInfo, v);
    }

    /**
     * The text is posted to the main thread, so every load call runs there in posting order; if
     * predictor is null by the time the post runs, the text is dropped.
     */
    public void queryPrediction(final String s) {
        UiUtils2.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (predictor != null) {
                    predictor.load(s);
                }
            }
        });
    }

    @Override
    public void onProgress(String packageKey, int percent) {
        if (selectedApp != null) {
            // The key is built from package name and version code and must match the incoming key
            // exactly; events for any other package are ignored.
            String key = AppManagerUtils.buildPackageKey(selectedApp.getPackageName(),
                    selectedApp.getVersionCode());
            if (TextUtils.equals(packageKey, key)) {
                selectedApp.setProgress(percent);
                predictionAdapter.updateProgress(selectedApp);
                predictionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAppStateChanged(String packageKey, AppState newState) {
        if (selectedApp != null) {
            String key = AppManagerUtils.buildPackageKey(selectedApp.getPackageName(),
                    selectedApp.getVersionCode());
            if (TextUtils.equals(packageKey, key)) {
                selectedApp.setState(newState);
                // Refreshes the update-related fields of the app for its new state before the list
                // is redrawn.
                ObtainDataUtils.fillUpdateInfo(activity, packageKey, selectedApp);
                predictionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDataLoaded(final List<Object> list, boolean added, boolean noData) {
        // When added is false the rows stay untouched, but the page info below is still reported;
        // an empty added list returns early and reports nothing.
        if (added) {
            if (list.size() <= 0) {
                return;
            }

            // 抽象App条目的确定
            Object obj = list.get(0);
            // Only the first item is checked, because a selected app is expected only in the top
            // slot that onItemClick opens directly.
            if (obj instanceof SearchAppItem) {
                final SearchAppItem item = (SearchAppItem) obj;
                if (item.selected) {
                    selectedApp = item.app;
                    ActionDataManager.putInt(activity, 82331097);
                }
            }

            // The adapter backs a ListView, so setItems and the redraw are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    predictionAdapter.setItems(list);
                    predictionAdapter.notifyDataSetChanged();
                }
            });
        }
        // The page title is the URL of the predictor's latest request, or left unset when there is
        // no predictor.
        PageInfo pi = new PageInfo();
        pi.setName("prediction");
        if (predictor != null) {
            pi.setTitle(predictor.getUrl());
        }
        onAppSelected(pi);
    }

    /**
     * 初始化输入预测辅助类
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity comes from the base fragment; the helper gets this fragment as the receiver of
        // its results.
        predictor = new SearchPredictionHelper(activity, this);
    }

    @Override
    public int getContentType() {
        return 655360;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The install control's tag holds the AppInfoOv, and its name is reported as the
            // chosen suggestion; super.onClick runs after the switch for every view and does the
            // base handling.
            case R.id.fl_app_download_install:
                reportPrediction(((AppInfoOv) view.getTag()).getName());

                PageInfo pi = new PageInfo();
                pi.setName("prediction");
                if (predictor != null) {
                    pi.setTitle(predictor.getUrl());
                }
                onAppSelected(pi);
                break;

            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There are three outcomes: a keyword entry searches its keyword, the selected app in row
        // 0 opens directly and returns, and any other app item searches by the app's name.
        String queryStr = null;
        Object object = predictionAdapter.getItem(position);
        if (object instanceof SearchKeyEntry) {
            queryStr = ((SearchKeyEntry) object).keyword;
            ActionDataManager.putInt(activity, 82331003);
            onAppSelected(new PageInfo("prediction", "local://prediction?record", ""));
        } else if (object instanceof SearchAppItem) {
            // The same selected app at any position other than 0 is treated as plain search text.
            if (position == 0 && ((SearchAppItem) object).selected) {
                AppInfoOv app = ((SearchAppItem) object).app;
                installHandler.handleItemClick(this, view, app, position);

                PageInfo pi = new PageInfo();
                pi.setName("prediction");
                if (predictor != null) {
                    pi.setTitle(predictor.getUrl());
                }
                onAppSelected(pi);

                // An ignored app goes to the store when the store is installed; otherwise the
                // detail page opens, by docId and session with source 17 when flags is 2, else by
                // packageId with source 35.
                if (ObtainDataUtils.isGooglePlayInstalled(activity) && app.isIgnored()) {
                    // 跳转到Play市场
                    ActionDataManager.setString(activity, 68131191,
                            app.getPackageName());
                    IntentLauncher.openGooglePlay(app.getSummary(), activity);
                } else {
                    if (app.getFlags() == 2) {
                        String sessionId = app.getSessionId();
                        AppDetailActivity.start(activity, app.getDocId(),
                                app.getPackageName(), 17, "", position,
                                sessionId, null);
                    } else {
                        AppDetailActivity.start(activity, app.getPackageId(),
                                app.getPackageName(), 35, "",
                                position);
                    }
                }

                // 搜索结果回显
                EventBusFactory.post("search_normal", new SearchKeyword(app
                        .getName()));

                // Returning here skips the search statistics and search-text events below, since
                // the app was opened rather than searched.
                return;
            } else {
                queryStr = ((SearchAppItem) object).app.getName();
                ActionDataManager.putInt(activity, 82331003);
                reportPrediction(queryStr);

                PageInfo pi = new PageInfo();
                pi.setName("prediction");
                if (predictor != null) {
                    pi.setTitle(predictor.getUrl());
                }
                onAppSelected(pi);
            }
        }
        // queryStr is the keyword or the app name; the tapped row position is recorded with it.
        ActionDataManager.setString(activity, 68131002, queryStr);
        ActionDataManager.addInt(activity, 68131003, position);

        // 搜索结果回显
        EventBusFactory.post("search_normal", new SearchTextItem(queryStr,
                0, 1));

        // 搜索结果回显
        EventBusFactory.post("search_normal", new SearchKeyword(queryStr));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (predictor != null) {
            // Stops the helper's pending work once the fragment goes away.
            predictor.cancel();
        }
    }

}
