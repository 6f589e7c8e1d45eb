/*
 * Feeds the activity's apps list to the list view, building each row as an action-more item
 * wrapped around the app row layout and filling it through MyAppsViewHolder. It holds the same
 * list instance the activity edits, so every change there needs notifyDataSetChanged.
 * updateDownloadProgress instead patches one on-screen row in place, without a full redraw.
 */
package com.baidu.androidstore.user.myapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.widget.ActionMoreItemView;

import java.util.List;

public class MyAppsAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<AppInfoOv> apps;

    /**
     * Top padding in pixels, applied only to the first row.
     */
    private int padding;

    /**
     * The activity's click handler, attached by MyAppsViewHolder to each row's delete action and
     * install area.
     */
    View.OnClickListener clickListener;

    public MyAppsAdapter(Context context, List<AppInfoOv> apps,
                         android.view.View.OnClickListener onClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.apps = apps;
        this.clickListener = onClickListener;
        this.padding = this.context.getResources().getDimensionPixelSize(
                R.dimen.dimen_padding_general);
    }

    /**
     * Only a row that is on screen and downloading is updated. The child index is the position
     * minus the first visible position less header views: first visible 10 with one header gives
     * 9, so position 12 is child 3. Progress from 0 to 99 updates the text and ring; any other
     * value shows the install button and hides the ring.
     */
    public void updateDownloadProgress(ListView listView, AppInfoOv appInfo, int position) {
        if (appInfo == null || appInfo.getState() != AppState.DOWNLOADING) {
            return;
        }
        int firstVisible = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        // Rows above the screen are skipped here; rows below it return a null child and are
        // skipped next.
        if (position < 0 || (position - firstVisible) < 0) {
            return;
        }
        View view = listView.getChildAt(position - firstVisible);
        if (view == null) {
            return;
        }
        MyAppsViewHolder viewHolder = (MyAppsViewHolder) view.getTag();
        if (viewHolder == null) {
            return;
        }
        int progress = appInfo.getProgress();
        if (progress >= 0 && progress < 100) {
            viewHolder.percentView.setText(progress + "%");
            viewHolder.progressBar.setProgress(progress);
        } else {
            viewHolder.installButton.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoOv appInfo = apps.get(position);
        MyAppsViewHolder viewHolder = null;
        // A recycled view without a holder tag is treated as new and inflated again.
        Object object = convertView != null ? convertView.getTag() : null;
        if (object != null) {
            viewHolder = (MyAppsViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listview_action_more_item_view, parent, false);
            ((ActionMoreItemView) convertView).inflateLayout(R.layout.listview_my_apps_item_view);
            viewHolder = new MyAppsViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(appInfo, position);

        // Padding is set on every bind because a recycled view may still carry the first row's top
        // padding.
        if (position == 0) {
            convertView.setPadding(0, padding, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

}
