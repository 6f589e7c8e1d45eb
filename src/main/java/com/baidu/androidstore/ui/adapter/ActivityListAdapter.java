/*
 * Binds a list of ActivityOv items to rows of an AdapterView, each row showing the item's name and
 * theme image. getView inflates a row only when no recycled view is offered. It keeps the row's
 * two child views in an ActivityViewHolder stored as the row's tag, so later binds of that row
 * skip the findViewById lookups.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ActivityOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * 活动列表适配器。
 */
public class ActivityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list appear here after notifyDataSetChanged.
     */
    private List<ActivityOv> items;

    public ActivityListAdapter(Context context, List<ActivityOv> data) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = data;
    }

    public ActivityOv getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_local_all_item, parent, false);
            viewHolder = new ActivityViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_local_dialog_item);
            viewHolder.icon = (RecyclingImageView) convertView.findViewById(R.id.iv_local_dialog_item);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set in the branch above, and its old
            // content is overwritten below.
            viewHolder = (ActivityViewHolder) convertView.getTag();
        }

        ActivityOv item = items.get(position);
        viewHolder.titleText.setText(item.getName());
        viewHolder.icon.setImageUrl(item.getThemeImage());

        return convertView;
    }
}
