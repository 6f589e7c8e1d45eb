/*
 * Shows a screen of tabbed pages whose tab list is fetched over HTTP for a nav-list string. start
 * puts a title and that nav-list string into the launching Intent. onCreate reads them back,
 * builds the views, and then calls restartActivity, which sends off a MustHaveTabTask. The task
 * reports back through the CacheTaskCallback methods: onSuccess copies the returned tabs into
 * pageData and hands them to the pager adapter, while onFailed or an empty result turns the
 * loading state off. onDestroy releases the adapter's views and cancels the last task sent.
 */
package com.baidu.androidstore.ui.musthave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.FragmentTab;
import com.baidu.androidstore.request.MustHaveTabTask;
import com.baidu.androidstore.ui.adapter.TabPagerAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CircleBackgroundView;

import java.util.ArrayList;

public class MustHaveActivity extends BaseNavigationActivity implements CacheTaskCallback {

    private final static String TAG = MustHaveActivity.class.getSimpleName();
    private final static String KEY_MH_TITLE = "must_have_title";
    private final static String KEY_MH_NAV_LIST = "must_have_nav_list";
    private CircleBackgroundView currBgView;
    private MustHaveNavView navView;
    private TextView navTitleView;
    private View preBgView;
    private MustHaveTabTask request;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<FragmentTab> pageData;
    private String title;
    private String navList;

    /**
     * setupMockPage reads both extras back under the same two keys, so the keys used here and
     * there must stay matched.
     */
    public static void start(Context sender, String navList, String title) {
        Intent intent = new Intent(sender, MustHaveActivity.class);
        intent.putExtra(KEY_MH_TITLE, title);
        intent.putExtra(KEY_MH_NAV_LIST, navList);
        sender.startActivity(intent);
    }

    /**
     * If there is no Intent, title and navList stay null, and restartActivity then builds its task
     * with a null nav list.
     */
    private void setupMockPage() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(KEY_MH_TITLE);
            navList = intent.getStringExtra(KEY_MH_NAV_LIST);
        }
    }

    /**
     * This must run before restartActivity, because that method reads pageData and the success
     * callback writes into pagerAdapter.
     */
    private void initViews() {
        View contentView = layoutInflater.inflate(R.layout.activity_must_have, null);

        setNavigationMode(1);
        addContentView(contentView);

        initLoading(contentView.findViewById(R.id.ll_empty));

        navTitleView = (TextView) contentView.findViewById(R.id.tv_mh_nav_title);
        preBgView = contentView.findViewById(R.id.view_must_have_pre_bg);
        currBgView = (CircleBackgroundView) contentView.findViewById(R.id.view_must_have_curr_bg);
        navView = (MustHaveNavView) contentView.findViewById(R.id.mh_nav);
        // The nav view gets the title and the two background views so that its selectTab can
        // update them whenever a tab is chosen.
        navView.setHeaderViews(navTitleView, preBgView, currBgView);

        viewPager = (ViewPager) contentView.findViewById(R.id.mh_container);
        pagerAdapter = new TabPagerAdapter(this, viewPager, navView);

        // pageData starts empty, so the first restartActivity call shows the loading view.
        pageData = new ArrayList<FragmentTab>();
        setNavigationTitle(title);
    }

    @Override
    public void onCacheSuccess(int requestId) {
        Logger.i(TAG, "onCacheSuccess");
    }

    @Override
    public void onFailed(int requestId, int statusCode) {
        Logger.i(TAG, "onFailed errorCode:" + statusCode);
        setLoadingEnabled(false);
    }

    @Override
    public void onSuccess(int requestId) {
        Logger.i(TAG, "onSuccess");
        // A missing request and an empty tab list are both treated as a data error, which turns
        // loading off just as onFailed does.
        if (request != null && request.getTabs().size() > 0) {
            Logger.i(TAG, "onSuccess size is not 0");
            setLoadingEnabled(true);
            // Replaces the contents of pageData and hands the whole list to the adapter, starting
            // at tab 0.
            pageData.clear();
            pageData.addAll(request.getTabs());
            pagerAdapter.setTabs(pageData, 0);
        } else {
            Logger.i(TAG, "onSuccess data error");
            setLoadingEnabled(false);
        }
    }

    /**
     * Each call makes a new task and overwrites request, so onDestroy can only cancel the most
     * recent one. The loading view is shown only while no tabs have arrived, so a reload keeps the
     * current pages on screen.
     */
    @Override
    protected void restartActivity() {
        if (pageData.isEmpty()) {
            showLoading();
        }

        request = new MustHaveTabTask(this, navList);
        request.setListener(this);
        request.setHandler(mainHandler);
        HttpTaskManager.getInstance().execute(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the extras come first because initViews uses title, and the views
        // come next because restartActivity uses pageData.
        setupMockPage();
        initViews();
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
        }

        // request is null only if restartActivity never ran.
        if (request != null) {
            HttpTaskManager.getInstance().cancelTask(request);
        }
    }

}
