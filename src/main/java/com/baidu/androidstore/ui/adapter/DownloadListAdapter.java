/*
 * Builds one list from three kinds of rows: download tasks, one divider heading the paused tasks,
 * and a trailing footer of related apps. The divider and footer are marked by the shared sentinel
 * tasks dividerItem and moreItem, and getItemViewType spots them by reference. setApps rebuilds
 * the row list in order: started tasks, then the divider and paused tasks, then the footer if
 * three related apps are loaded. updateProgress and updateStatus push live changes into the
 * visible rows and the footer's app list without a full rebind.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.content.related.RelatedAppLoader;
import com.baidu.androidstore.content.related.RelatedAppView;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.ColorfulProgressBar;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAppAdapter {

    /**
     * These are static sentinels compared by identity, so the same two objects serve every adapter
     * instance.
     */
    private static final AppDownloadTask dividerItem = new AppDownloadTask();
    public static final AppDownloadTask moreItem = new AppDownloadTask();

    private List<AppInfoOv> appInfos;
    private RelatedAppView footerView;
    private boolean footerShown = false;
    private boolean loadComplete = false;
    /**
     * Number of paused tasks, shown in the divider as "(n)". It is set only when setApps receives
     * paused tasks.
     */
    private int moreCount = 0;

    private List<Object> items;

    public DownloadListAdapter(Context context, ListView parent, AppListCallback appManager) {
        super(context, parent, appManager);
        listView = parent;
        items = new ArrayList<Object>();
    }

    /**
     * Related apps are fetched only while appInfos is still null, using the given id unless it is
     * the plain-URL marker. The footer row is appended only when exactly three apps are loaded. In
     * any other case loadComplete becomes true, and after that the footer is never appended again.
     */
    private void loadAppInfos(String pkg) {
        if (!"normal_url_download".equals(pkg) && appInfos == null) {
            appInfos = RelatedAppLoader.getInstance(context).getNextRelated(pkg);
        }
        if (!loadComplete && appInfos != null && appInfos.size() == 3) {
            items.add(moreItem);
        } else {
            loadComplete = true;
        }
    }

    /**
     * Updates the first related app whose cache key matches, then hands the whole list to the
     * footer so it can redraw.
     */
    private void setProgress(String appKey, int progress) {
        if (appInfos == null || appInfos.size() <= 0 || footerView == null) {
            return;
        }
        for (int i = 0; i < appInfos.size(); i++) {
            if (appKey.equals(appInfos.get(i).getCacheKey())) {
                appInfos.get(i).setProgress(progress);
                footerView.updateItems(appInfos);
                break;
            }
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent, boolean singleTap) {
        // The holder type is checked because a row of another kind may be offered for reuse. If
        // the holder does not match, a fresh layout and holder are built.
        final Object holderObj = (null != convertView) ? convertView.getTag() : null;
        int type = getItemViewType(position);
        Object data = getItem(position);
        switch (type) {
            case 1:
                HistoryHolder holder;
                if (null == holderObj || !(holderObj instanceof HistoryHolder)) {
                    convertView = inflater.inflate(R.layout.listview_download_divider, parent, false);
                    holder = new HistoryHolder(this, convertView);
                    convertView.setTag(holder);

                } else {
                    holder = (HistoryHolder) convertView.getTag();
                }
                // The divider binds the sentinel task only to wire its clear button. The paused
                // count is set separately.
                int count = moreCount;
                holder.bindData(dividerItem, position, singleTap);
                holder.setCount(count);
                break;
            case 2:
                // The footer view is built once and reused. Its branch returns early, so it gets
                // no data tag and no padding change.
                footerShown = true;
                if (footerView == null) {
                    footerView = new RelatedAppView(context, appInfos);
                }
                convertView = footerView.createView();
                return convertView;
            default:
                DownloadItemHolder itemHolder;
                if (null == holderObj || !(holderObj instanceof DownloadItemHolder)) {
                    // Normal rows inflate an ActionMoreItemView wrapper first, then inflate the
                    // download item layout inside it.
                    convertView = inflater.inflate(R.layout.listview_action_more_item_view, parent, false);
                    ((ActionMoreItemView) convertView)
                            .inflateLayout(R.layout.listview_download_item);
                    itemHolder = new DownloadItemHolder(this, convertView);
                    convertView.setTag(itemHolder);

                } else {
                    itemHolder = (DownloadItemHolder) convertView.getTag();
                }
                itemHolder.bindData(data, position, singleTap);
                break;
        }
        // This data tag is how updateProgress finds the row that shows a given task.
        convertView.setTag(R.id.app_main_item_view, data);
        // Only the first row gets top padding. Padding is reset on every other row because views
        // are recycled.
        if (position == 0) {
            convertView.setPadding(0, itemPadding, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Visits only the rows currently attached to the ListView. A row is updated when its tagged
     * task has a non-empty source key equal to key. Rows without a progress bar are skipped.
     */
    public void updateProgress(String key, int progress) {
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = listView.getChildAt(i);
            setProgress(key, progress);
            Object tag = item.getTag(R.id.app_main_item_view);
            if (tag != null && tag instanceof AppDownloadTask) {
                AppDownloadTask task = (AppDownloadTask) tag;
                String sourceKey = task.getSourceKey();
                if (!TextUtils.isEmpty(sourceKey) && sourceKey.equals(key)) {
                    ColorfulProgressBar pb = (ColorfulProgressBar) item.findViewById(R.id.progress);
                    TextView size = (TextView) item.findViewById(R.id.download_size);
                    TextView statusInfo = (TextView) item.findViewById(R.id.status_info);
                    if (pb != null) {
                        pb.setProgress(progress);
                        size.setText(task.progress + "%");
                        statusInfo.setText(getStateText(task));
                        if (getStateCode(task, task.getState()) == 0) {
                            pb.startLoading();
                        } else {
                            pb.stopLoading();
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the first related app whose cache key matches, then passes the list to the footer so
     * it can redraw.
     */
    public void updateStatus(String appKey, AppState state) {
        if (appInfos == null || appInfos.size() <= 0 || footerView == null) {
            return;
        }
        for (int i = 0; i < appInfos.size(); i++) {
            if (appKey.equals(appInfos.get(i).getCacheKey())) {
                appInfos.get(i).setState(state);
                footerView.updateItems(appInfos);
                break;
            }
        }
    }

    /**
     * For example, 2 started tasks and 3 paused tasks give [s1, s2, divider, p1, p2, p3] and a
     * moreCount of 3, with the footer possibly appended by loadAppInfos. The id used for related
     * apps comes from the first started task, or from the first paused task if none are started.
     */
    public void setApps(ArrayList<AppDownloadTask> strApps, ArrayList<AppDownloadTask> pauseApps) {
        items.clear();
        items.addAll(strApps);
        if (pauseApps.size() > 0) {
            items.add(dividerItem);
            items.addAll(pauseApps);
            moreCount = pauseApps.size();
        }
        if (strApps.size() > 0 || pauseApps.size() > 0) {
            String pkg = null;
            if (strApps.size() > 0) {
                pkg = strApps.get(0).getAppId();
            } else if (pauseApps.size() > 0) {
                pkg = pauseApps.get(0).getAppId();
            }
            loadAppInfos(pkg);

        } else {
            loadAppInfos(null);
        }
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null, which getItemViewType treats as a normal row, type
        // 0.
        return null != items && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType can return: 0 for task rows, 1 for the divider
        // and 2 for the footer.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data != null && data instanceof AppDownloadTask) {
            if (data == dividerItem) {
                return 1;
            } else if (data == moreItem) {
                return 2;
            }
        }
        return 0;
    }

}
