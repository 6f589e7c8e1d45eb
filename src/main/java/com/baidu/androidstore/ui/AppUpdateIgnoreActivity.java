/*
 * Shows the ignored-updates screen. It inflates a list tab layout and shows a loading view over
 * its empty area. After 200 ms it hides the loading view and hands the root view to an
 * UpdateListView presenter. The presenter is released in onDestroy if it was created, and
 * restartActivity does nothing.
 */
package com.baidu.androidstore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.loading.LoadingView;
import com.baidu.androidstore.utils.Logger;

/**
 * 应用升级忽略的列表
 *
 */
public class AppUpdateIgnoreActivity extends BaseNavigationActivity {
    private static final String TAG = AppUpdateIgnoreActivity.class.getSimpleName();

    /**
     * Stays null until the delayed task runs, so onDestroy checks it before calling.
     */
    private UpdateListView presenter = null;

    //data view
    private View emptyView;
    private ViewGroup rootView;
    LoadingView statusHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        rootView = (ViewGroup) layoutInflater
                .inflate(R.layout.fragment_list_tab, null);
        addContentView(rootView);

        setNavigationMode(3);

        setNavigationTitle(R.string.tab_title_ignore_update);

        setupMockPage();
    }

    private void setupMockPage() {
        // Returns early if inflation gave no root view. Any exception while binding the loading
        // view or posting the task is logged rather than thrown.
        if (rootView == null) {
            Logger.log(TAG, "initData error mRoot == null");
            return;
        }
        try {
            emptyView = rootView.findViewById(R.id.ll_empty);
            statusHelper = new LoadingView(null);
            statusHelper.bindView(emptyView);
            // The presenter is built only after the 200 ms delay, once the loading view has been
            // hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusHelper.hide();
                    initPresenter();
                }
            }, 200L);
        } catch (Exception e) {
            Logger.log(TAG, "initData crash " + e.getMessage());
            e.printStackTrace();
        }
    }

    final void initPresenter() {
        presenter = new UpdateListView(this, rootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void restartActivity() {
        //no need to do anything
    }
}
