/*
 * Abstract base activity for app screens. After SuperActivity.onCreate it gets the shared
 * download, app and state managers and registers itself for state and progress events, and
 * onDestroy unregisters it. Clicks on the download/install view go to an AppStatusHandler, using
 * data stored in the view's tags. Showing an app's info starts a download shortly afterwards on
 * the main handler inherited from SuperActivity.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.adapter.BaseAppListAdapter;

public abstract class BaseAppActivity extends BaseNavigationActivity implements View.OnClickListener, ProgressListener, AppStateChangeListener, ContentTypeProvider, AppInfoActionListener {
    protected Intent launchIntent;
    /**
     * Stays -1 if there is no launch intent, and becomes 0 when the intent lacks the tab_id extra.
     */
    protected int tabId = -1;

    protected BaseAppListAdapter listAdapter;

    protected AppStatusHandler installClickHandler;
    public AppStateManager packageChangeObserver;
    public AppDownloadManager appManager;
    public AppManager appInfoManager;

    /**
     * Runs from onCreate after SuperActivity.onCreate, so mainHandler and the base views already
     * exist when this activity starts receiving events.
     */
    private void initManagers() {
        launchIntent = getIntent();
        if (launchIntent != null)
            tabId = launchIntent.getIntExtra("tab_id", 0);

        installClickHandler = new AppStatusHandler(this, this);

        appManager = AppDownloadManager.getInstance(getApplicationContext());
        appInfoManager = AppManager.getInstance(getApplicationContext());
        packageChangeObserver = AppStateManager.getInstance(getApplicationContext());
        // These registrations are undone in onDestroy; without that, the singleton state manager
        // would keep this activity as a listener after it is destroyed.
        packageChangeObserver.addStateListener(this);
        packageChangeObserver.addProgressListener(this);
    }

    @Override
    public void onProgress(String pkg, int progress) {

    }

    @Override
    public void onAppStateChanged(String pkg, AppState state) {

    }

    @Override
    public void onAppInfoShow(final Context context, final AppInfoOv appInfo, View view) {
        showAppInfo(context, appInfo, view);
    }

    @Override
    public void onAppInfoHide(Context context, AppInfoOv appInfo, View view) {

    }

    @Override
    public void onAppInfoDismiss(Context context, AppInfoOv appInfo, View view) {

    }


    public void showAppInfo(final Context context, final AppInfoOv ov, View view) {
        // Relies on mainHandler, which SuperActivity.onCreate creates; the download runs 100 ms
        // later on that handler, not inside the caller.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                DownloadUtils.downloadApp(context, ov);
            }
        }, 100);
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_app_download_install: {
                // The clicked view must carry the AppInfoOv as its plain tag and an Integer action
                // under the btn_app_install key, because the action is unboxed to an int here.
                AppInfoOv appInfo = (AppInfoOv) view.getTag();
                int installBtnAction = (Integer) view.getTag(R.id.btn_app_install);
                installClickHandler.handleItemClick(this, view, appInfo, installBtnAction);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManagers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        installClickHandler = null;
        if (packageChangeObserver != null) {
            packageChangeObserver.removeStateListener(this);
            packageChangeObserver.removeProgressListener(this);
        }
    }

}
