/*
 * Binds AppInfoOv records to grid cells, each cell keeping an AppGridViewHolder in its tag and the
 * bound app under R.id.app_main_item_view. A cell shows name, icon, size and stars, plus a
 * download control when getDownloadInner is non-empty, whose tags give the click listener the
 * position and the app. notifyDataSetChanged rebuilds a map from package key to position that
 * getPositionOf reads, and updateDownloadProgress patches one cell's progress without rebinding
 * it.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    
    protected Context context;
    private final LayoutInflater inflater;
    private final List<AppInfoOv> appList;
    /**
     * Filled only by notifyDataSetChanged, so getPositionOf returns -1 for every key until the
     * first call.
     */
    private final Map<String, Integer> positionMap;
    private OnClickListener clickListener;
    
    protected int iconSize;
    
    public GridAdapter(Context context, List<AppInfoOv> appList, OnClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.appList = appList;
        this.positionMap = new HashMap<String, Integer>();
        this.clickListener = clickListener;

        Resources res = this.context.getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.dimen_star_size_2);
    }

    private void bindItem(AppGridViewHolder holder, AppInfoOv appInfoOv, int position) {
        holder.nameText.setText(appInfoOv.getName());
        if (!TextUtils.isEmpty(appInfoOv.getDownloadInner())) {
            appInfoOv.setRank(-1);
            UiUtils2.updateDownloadButton(appInfoOv, holder.installButton, holder.progressBar);
            holder.downloadContainer.setOnClickListener(clickListener);
            holder.downloadContainer.setTag(R.id.btn_app_install, position);
            holder.downloadContainer.setTag(appInfoOv);
        } else {
            holder.downloadContainer.setClickable(false);
        }

        String iconUrl = appInfoOv.getIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            holder.icon.setImageUrl(iconUrl);
        }

        // Every cell shows size and stars; there is no hot, Wi-Fi or color-tag handling as in the
        // list adapters.
        String size = UiUtils2.formatSize(appInfoOv.getSize());
        holder.sizeText.setText(size);

        int level = UiUtils2.toStarLevel(appInfoOv.getScore());
        UiUtils2.fillRatingStars(context, level, holder.levelRow, iconSize,
                R.drawable.star_bright, R.drawable.star_dark);

    }
    
    public int getPositionOf(String packageName) {
        // The argument must match the keys built with buildPackageKey in notifyDataSetChanged; an
        // unknown key gives -1.
        return positionMap.containsKey(packageName)
                ? positionMap.get(packageName) : -1;
    }
    
    
    
    public void updateDownloadProgress(ViewGroup viewGroup, AppInfoOv appInfoOv,
            int position) {
        if (appInfoOv == null || appInfoOv.getState() != AppState.DOWNLOADING) {
            return;
        }
        
        // position is used directly as a child index of viewGroup, with no offset for scrolling or
        // headers.
        View view = viewGroup.getChildAt(position);
        if(view != null) {
            AppGridViewHolder holder = (AppGridViewHolder)view.getTag();
            if (holder == null) {
                return;
            }

            int percent = appInfoOv.getProgress();
            // 0 to 99 advances the bar; 100 or a negative value brings back the install button and
            // hides the bar.
            if (percent >= 0 && percent < 100) {
                holder.progressBar.setProgress(percent);
            } else {
                holder.installButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        // The list is not null-checked, so the constructor must be given a non-null list.
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        AppGridViewHolder holder;

        AppInfoOv appInfo = appList.get(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.gridview_app_item_view, parent, false);
            holder = new AppGridViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled cells carry a holder because every cell is tagged when inflated.
            holder = (AppGridViewHolder) view.getTag();
        }

        bindItem(holder, appInfo, position);
        // Lets code holding only the cell view find the app it shows.
        view.setTag(R.id.app_main_item_view, appInfo);
        
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int count = appList.size();
        // An empty list skips the rebuild and leaves earlier entries in the map; entries with an
        // empty package name or negative version code get no key, and a duplicate key keeps the
        // later index.
        if (count > 0) {
            positionMap.clear();
            for (int i = 0; i < count; i++) {
                AppInfoOv app = appList.get(i);
                int version = app.getVersionCode();
                String packageName = app.getPackageName();
                if (!TextUtils.isEmpty(packageName) && version >= 0) {
                    String fullPackageName = AppManagerUtils.buildPackageKey(
                            packageName, version);
                    if (!TextUtils.isEmpty(fullPackageName)) {
                        positionMap.put(fullPackageName, i);
                    }
                }
            }
        }
    }
}
