/*
 * List adapter for app entries that also receives download progress and install state callbacks
 * keyed by package name. A caller-supplied map from package name to list index finds the affected
 * row. While that map is null, or lacks the package, or gives an index outside appList, callbacks
 * do nothing. Progress redraws only the one row through the base class helper. A state change
 * updates the entry's update info and posts a message so the whole list is redrawn on the
 * handler's thread.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;

import java.util.List;
import java.util.Map;

/**
 * App list adapter
 */
@SuppressLint({"HandlerLeak"})
public class AppListAdapter extends BaseAppListAdapter implements ProgressListener, AppStateChangeListener {
    // Indices must follow the current order of appList. An index that is in range but stale
    // changes the wrong entry.
    private Map<String, Integer> packageIndexMap;
    private ListView listView;

    private final int viewTypeCount;
    // Bound to the looper of the thread that builds the adapter, so notifyDataSetChanged runs
    // there even when a state callback comes from elsewhere. Message 1 is the only code it
    // handles.
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    public AppListAdapter(Context context, List<AppInfoOv> appList, int actionFlag, View.OnClickListener listener) {
        super(context, appList, actionFlag, listener);
        viewTypeCount = 1;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onProgress(String packageName, int progress) {
        if (packageIndexMap != null && packageIndexMap.containsKey(packageName)) {
            int index = packageIndexMap.get(packageName);
            if (index >= 0 && index < appList.size()) {
                Object obj = appList.get(index);
                if (obj instanceof AppInfoOv) {
                    AppInfoOv appInfo = (AppInfoOv) obj;
                    appInfo.setProgress(progress);
                    // Redraws just this row through the list view passed to setListView, instead
                    // of rebuilding the whole list.
                    updateDownloadProgress(listView, appInfo, index);
                }
            }
        }
    }

    @Override
    public void onAppStateChanged(String packageName, AppState state) {
        if (packageIndexMap != null && packageIndexMap.containsKey(packageName)) {
            int index = packageIndexMap.get(packageName);
            if (index >= 0 && index < appList.size()) {
                Object obj = appList.get(index);
                if (obj instanceof AppInfoOv) {
                    AppInfoOv appInfo = (AppInfoOv) obj;
                    appInfo.setState(state);
                    ObtainDataUtils.fillUpdateInfo(context, packageName, appInfo);
                    refreshHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    public void setPackageIndexMap(Map<String, Integer> packageIndexMap) {
        this.packageIndexMap = packageIndexMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder;
        // A recycled row already carries the holder that was stored as its tag when it was
        // inflated.
        if (convertView != null) {
            viewHolder = (AppViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listview_retale_item_view, parent, false);
            viewHolder = new AppViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        AppInfoOv appInfo = appList.get(position);
        // Null entries are not bound.
        if (appInfo != null) {
            bindView(appInfo, viewHolder, position);
        }

        return convertView;
    }
}
