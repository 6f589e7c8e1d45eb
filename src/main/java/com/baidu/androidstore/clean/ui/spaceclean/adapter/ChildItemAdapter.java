/*
 * Supplies the rows of one group's nested child list, each a MultiPathTrashItem bound through
 * ChildViewHolder. Every row gets fresh click listeners that point back to this adapter. When a
 * child's selection changes, updateAllChecked tells the ToggleListener whether all children are
 * now selected, and GroupViewHolder uses that to drive the group checkbox.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.ui.spaceclean.callback.ToggleListener;

import java.util.ArrayList;
import java.util.List;

public class ChildItemAdapter extends BaseAdapter {
    /**
     * Package-visible so that ChildClickListener can open its popup with it.
     */
    Context context;
    private LayoutInflater inflater;
    private List<MultiPathTrashItem> items;
    private ToggleListener selectionListener;

    public ChildItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<MultiPathTrashItem>();
    }

    private boolean hasNoItems() {
        return items == null || items.size() == 0;
    }

    /**
     * Scans every child and reports true only when none is unselected; an empty list reports true.
     * The selection listener must be set before any child is toggled.
     */
    final void updateAllChecked() {
        boolean allInnerChecked = true;
        for (Object element : items) {
            MultiPathTrashItem child = (MultiPathTrashItem) element;
            if (!child.selected) {
                allInnerChecked = false;
            }
        }
        selectionListener.onToggled(allInnerChecked);
    }

    public void setSelectionListener(
            ToggleListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The list is used as given, so selection changes made through the rows land on the caller's
     * items.
     */
    public void setItems(List<MultiPathTrashItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null or empty list shows no rows.
        return hasNoItems() ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return hasNoItems() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_space_clean_app_cache_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        MultiPathTrashItem trashItem = items.get(position);
        holder.bind(trashItem);
        // New listeners are set on every bind, because a recycled row may have shown another item.
        holder.rootLayout.setOnClickListener(new ChildClickListener(this, trashItem));
        holder.checkboxLayout
                .setOnClickListener(new ChildClickListener(this, trashItem, holder.checkBox));
        return convertView;
    }

}
