/*
 * Shows the ignored updates in a list inherited from UpdateFragment, with the fragment's action
 * button, empty view and spacers hidden at construction. initData wraps the ignored apps in a
 * DataLoader, adds their count to statistics and reloads. refreshList refreshes the loader, passes
 * its items to the UpdateAdapter and switches to an empty view when the count is zero.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.data.AppDataSource;
import com.baidu.androidstore.data.DataLoader;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.UpdateAdapter;
import com.baidu.androidstore.ui.fragment.UpdateFragment;
import com.baidu.androidstore.utils.Logger;

public class UpdateListView  extends UpdateFragment {
    private static final String TAG4 = UpdateListView.class.getSimpleName();

    protected DataLoader dataLoader;

    public UpdateListView(Context context, ViewGroup root) {
        super(context, root);
        resetExpandFlags();
    }

    /**
     * Inflates the no-result stub on first need, hiding its default view, and then the nested
     * update-empty stub. Once updateEmptyStub is set it is not looked up or inflated again, since
     * a ViewStub inflates only once. The list and the empty view are given opposite visibility.
     */
    private void setUpdateAllFinished(boolean isFinished) {
        if (rootView == null && noResultStub != null) {
            rootView = noResultStub.inflate();
            View nr = rootView.findViewById(R.id.no_result_default);
            nr.setVisibility(View.GONE);
        }
        if (updateEmptyStub == null && rootView != null) {
            updateEmptyStub = (ViewStub) rootView.findViewById(R.id.no_result_update_viewstub);
            updateEmptyView = updateEmptyStub.inflate();
        }
        if (updateEmptyView != null) {
            updateEmptyView.setVisibility(isFinished ? View.VISIBLE : View.GONE);
        } else {
            Logger.debug(TAG4, "showUpdateNoResultView error updateNoResultView == null");
        }
        if (listView != null) {
            listView.setVisibility(isFinished ? View.GONE : View.VISIBLE);
        }
    }

    private void resetExpandFlags() {
        actionButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        footerSpacer.setVisibility(View.GONE);
        spacerView.setVisibility(View.GONE);

    }

    private void refreshTitle() {
        // A count of 0 shows the empty view; any other count shows the list.
        int count = dataLoader.getCount();
        if (count == 0) {
            setUpdateAllFinished(true);
        } else {
            setUpdateAllFinished(false);
        }
    }

    @Override
    protected void initData() {
        // This list is the ignored updates (AppUpdateIgnoreActivity).
        AppDataSource dataSource = new AppDataSource(appManager.getIgnoredApps());
        dataLoader = new DataLoader(dataSource);
        if (dataLoader != null) {
            ActionDataManager.addInt(context,
                    82331305, dataLoader.getCount());
        }

        refreshList(true);
    }

    @Override
    protected void refreshList(boolean isReload) {
        // adapter must be an UpdateAdapter. With isReload false, the current data is only redrawn.
        UpdateAdapter adp = (UpdateAdapter) adapter;
        if (isReload && dataLoader != null) {
            Logger.debug(TAG4, "updateListViewData");
            dataLoader.refresh();
            adp.setIgnoreList(dataLoader.getItems());
            refreshTitle();
        }
        adp.notifyDataSetChanged();

    }

    @Override
    protected void initPinnedHeader() {
        super.initPinnedHeader();
        pinnedListView.setHideHeadView(true);
    }

}
