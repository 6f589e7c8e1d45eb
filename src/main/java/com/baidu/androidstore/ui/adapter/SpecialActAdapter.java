/*
 * Renders a list of AppInfoGroupOv entries as three kinds of row chosen by each entry's
 * refreshState: 1 is a group title, 3 is a "download all" row, and any other value is an app row
 * filled by the base bindView. Clicking a download-all row gathers the apps just above it, checks
 * their total size against the download limit, and either starts a silent download at once or
 * first asks the user through a limit dialog.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

public class SpecialActAdapter extends BaseAppListAdapter {

    public SpecialActAdapter(Context context, List<AppInfoOv> appList, int listType,
            OnClickListener clickListener) {
        super(context, appList, listType, clickListener);
    }

    /**
     * Starts the download at once when AppInstallChecker allows totalSize; otherwise shows the
     * limit dialog, worded for one app when the list has exactly one entry, and starts only on
     * confirm, also recording packageNames as a statistic.
     */
    final void downloadApps(final Context context, long totalSize, final String packageNames,
            final List<AppInfoOv> list) {
        if (AppInstallChecker.isDownloadAllowed(context, totalSize, false)) {
            startDownload(list);
        } else {
            boolean limitSingle = list.size() == 1 ? true : false;
            UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context),
                    limitSingle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(list);
                            Logger.log("", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340"
                                    + packageNames);
                            ActionDataManager.setString(context,
                                    68131340,
                                    packageNames);
                        }
                    }).show();
        }
    }

    private void bindDownloadItem(AllDownloadHolder holder, AppInfoGroupOv groupOv, int position) {
        final int start = groupOv.getStart();
        holder.allDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                ActionDataManager.putInt(context,
                        82331472);
                
                long totalSize = 0;
                StringBuilder packageNames = new StringBuilder("");
                List<AppInfoOv> subList = null;
                // The group is the start entries just before this row: position 8 with start 3
                // covers positions 5 to 7. Finished apps add no size or name, so names a and b
                // give "_a_b", yet they stay in the list passed on.
                if (position - start >= 0 && position < appList.size()) {
                    // subList returns a view backed by appList, not a copy.
                    subList = appList.subList(position - start, position);
                    int num = subList.size();
                    for (int i = 0; i < num; i++) {
                        if (subList.get(i).getState() != AppState.FINISH) {
                            totalSize += subList.get(i).getSize();
                            packageNames.append("_").append(subList.get(i).getPackageName());
                        }
                    }
                }
                downloadApps(context, totalSize, packageNames.toString(), subList);
            }
        });
    }

    private void bindTitleItem(SpecialTitleHolder holder, AppInfoGroupOv appInfoGroupOv) {
        String title = appInfoGroupOv.getGroupName();
        // An empty title hides the name and drops the row to a plain white background.
        if (!TextUtils.isEmpty(title)) {
            holder.nameView.setText(title);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.titleLayout.setBackgroundResource(R.drawable.item_bg_2);
        } else {
            holder.nameView.setVisibility(View.GONE);
            holder.titleLayout.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Uses the adapter's own context, not the one passed to downloadApps.
     */
    private void startDownload(List<AppInfoOv> list) {
        DownloadUtils.downloadAppsSilently(context, list);
    }

    @Override
    public int getViewTypeCount() {
        // Three row layouts matching getItemViewType, so the ListView only hands back a
        // convertView of the same kind and the tag casts in getView hold.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // State 1 maps to type 1 and state 3 to type 2; every other state is type 0, the app row.
        int type = 0;
        int state = ((AppInfoGroupOv) getItem(position)).refreshState();
        if (state == 1) {
            type = 1;
        } else if (state == 3) {
            type = 2;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Object holder = null;

        AppInfoGroupOv appInfoGroupOv = (AppInfoGroupOv) appList.get(
                position);
        int state = appInfoGroupOv.refreshState();
        if (state == 1) {
            if (convertView != null) {
                view = convertView;
                holder = (SpecialTitleHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.listview_special_act_title_item_view, parent,
                        false);
                holder = new SpecialTitleHolder(this, view);
                view.setTag(holder);
            }
            bindTitleItem((SpecialTitleHolder)holder, appInfoGroupOv);
        } else if (state == 3) {
            if (convertView != null) {
                view = convertView;
                holder = (AllDownloadHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.listview_special_act_all_download_item_view,
                        parent, false);
                holder = new AllDownloadHolder(this, view);
                view.setTag(holder);
            }
            bindDownloadItem((AllDownloadHolder)holder, appInfoGroupOv, position);
        } else {
            if (convertView != null) {
                view = convertView;
                holder = (AppViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.listview_special_act_app_item_view, parent,
                        false);
                holder = new AppViewHolder(view);
                view.setTag(holder);
            }
            bindView(appInfoGroupOv, (AppViewHolder) holder, position);
        }

        return view;
    }
}
