/*
 * Backs a list of selectable apps. setItems swaps in a new list and refreshes the view. getView
 * shows each AppInfoItem's icon and name on a background that reflects its selected flag.
 * toggleSelected flips that flag, refreshes the view and passes the item to the
 * OnAppSelectListener. A null list and an empty list both count as zero rows.
 */
package com.baidu.androidstore.ui.musthave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.fragment.AppInfoItem;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class MustHaveAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfoItem> items;
    private OnAppSelectListener listener;

    public MustHaveAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null and empty are treated alike, so getCount returns 0 and getItemAt returns null for
     * either one.
     */
    private boolean isDataEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * This returns null only when there is no data; when data exists, an index out of range makes
     * List.get throw.
     */
    public AppInfoItem getItemAt(int index) {
        return isDataEmpty() ? null : items.get(index);
    }

    public void setListener(OnAppSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's list is stored by reference, so later changes the caller makes to it show up
     * after the next refresh.
     */
    public void setItems(List<AppInfoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The bounds check reads items.size() directly, so setItems must have been given a non-null
     * list first; an index out of range does nothing.
     */
    public void toggleSelected(int index) {
        if (index >= 0 && index < items.size()) {
            AppInfoItem item = getItemAt(index);
            // The flip changes the shared AppInfoItem itself, and the listener receives the item
            // already holding its new selected value.
            item.selected = !item.selected;
            notifyDataSetChanged();

            if (listener != null) {
                listener.onAppSelected(item);
            }
        }
    }

    @Override
    public int getCount() {
        return isDataEmpty() ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell gets a new holder, and every call stores the holder as the tag at the end;
        // a recycled cell gets its holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_must_have, null);
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfoItem item = getItemAt(position);
        // When appInfo is null, a recycled cell keeps the previous item's icon and name; only its
        // background is reset.
        if (item.appInfo != null) {
            holder.icon.setImageUrlDiskCachedWhenSized(item.appInfo.getIcon());
            holder.nameView.setText(item.appInfo.getName());
        }
        convertView.setBackgroundResource(item.selected ? R.drawable.must_have_app_selected
                : R.drawable.must_have_app_unselected);
        convertView.setTag(holder);
        return convertView;
    }
}
