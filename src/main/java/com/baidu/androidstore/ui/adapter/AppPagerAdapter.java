/*
 * Builds one ListView page per app collection for a ViewPager. Each non-empty page gets a new
 * AppListAdapter that is registered with the shared AppStateManager for state and progress
 * updates. instantiateItem registers the adapter and destroyItem unregisters it, so the two stay
 * paired for every page that has one. Tapping a row opens that app's detail screen, passing start
 * info from the hosting activity when it provides it. currentAdapter points at the most recently
 * created page adapter and is cleared when that page is destroyed.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.model.AppCollection;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;

import java.util.List;

/**
 * App榜单PagerAdapter
 */

public class AppPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final List<AppCollection> apps;
    private final Context context;
    /**
     * Obtained through the application context; the null checks below still let pages render, just
     * without listener registration.
     */
    private final AppStateManager appManager;
    private AppListAdapter currentAdapter;

    public AppPagerAdapter(Context context, List<AppCollection> apps, View.OnClickListener clickListener) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.appManager = AppStateManager.getInstance(context.getApplicationContext());
    }

    /**
     * Unregisters the page's list adapter from state and progress updates after the page view is
     * removed. Nothing happens when no adapter was created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page object is always the ListView returned by instantiateItem. Pages built for
        // empty collections have no AppListAdapter and fail the instanceof test, so nothing is
        // unregistered for them.
        Object pageAdapter = ((ListView) object).getAdapter();
        if (appManager != null && pageAdapter instanceof AppListAdapter) {
            appManager.removeStateListener((AppListAdapter) pageAdapter);
            appManager.removeProgressListener((AppListAdapter) pageAdapter);
            if (pageAdapter == currentAdapter) {
                currentAdapter = null;
            }
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, and
        // with it the paired listener registration.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because it is added to the container explicitly below.
        final ListView listView = (ListView) inflater.inflate(R.layout.viewpaper_retale_item_view, null);
        final AppCollection appCollection = apps.get(position);
        // A null or empty collection gives an empty ListView with no adapter and no click
        // handling.
        if (appCollection != null && appCollection.getApps().size() > 0) {
            currentAdapter = new AppListAdapter(context, appCollection.getApps(),
                    1, clickListener);
            if (appManager != null) {
                // The counts map and list view are set only together with the listener
                // registration, so without a manager the adapter gets neither.
                currentAdapter.setPackageIndexMap(appCollection.getCounts());
                currentAdapter.setListView(listView);
                appManager.addStateListener(currentAdapter);
                appManager.addProgressListener(currentAdapter);
            }
            listView.setAdapter(currentAdapter);
            listView.setOnItemClickListener(this);
        }
        container.addView(listView);
        return listView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the clicked list's own adapter, so clicks resolve correctly on any
        // page, not only the one in currentAdapter.
        AppInfoOv app = (AppInfoOv) parent.getAdapter().getItem(position);
        if (app != null) {
            // These defaults stay in place when the context is not a BaseNavigationActivity.
            int startSource = -1;
            String startResId = null;
            if (context instanceof BaseNavigationActivity) {
                BaseNavigationActivity activity = (BaseNavigationActivity) context;
                startSource = activity.getStartSource();
                startResId = activity.getStartResId();
            }
            // The last argument is the row index within this page's list.
            AppDetailActivity.start(context, app.getDocId(), app.getPackageName(),
                    30, "", startSource,
                    startResId, position);
        }
    }

}
