/*
 * ListView adapter that shows a list of TrashItemModel rows, each a name and a formatted size, and
 * reuses row views through ItemViewHolder.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;

import java.util.ArrayList;
import java.util.List;

class ItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TrashItemModel> items;

    public ItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy; null is allowed and shows no rows.
     */
    public void setItems(List<TrashItemModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrashItemModel item = (TrashItemModel) getItem(position);
        ItemViewHolder viewHolder = null;
        // A new row is inflated and its holder stored as the tag; recycled rows reuse that holder,
        // so view lookups happen once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trash_group_listview_item, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        viewHolder.bind(item);
        return convertView;
    }
}
