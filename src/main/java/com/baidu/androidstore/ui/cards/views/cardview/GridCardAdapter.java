/*
 * Feeds a three-column grid from a list of GridItem and pads the last row with one shared
 * placeholder so every row is full. getCount rounds the list size up, getItem returns the
 * placeholder for positions past the list, and isEnabled marks those positions as not clickable.
 * getView draws placeholders as blank white cells and reuses item views through a GridItemHolder
 * kept in each view's tag. A null or empty list yields no cells.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;

import java.util.List;

public class GridCardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GridItem> items;
    /**
     * A single shared instance that getView detects by identity, so a real item must never be this
     * object.
     */
    private final GridItem placeholderItem = new GridItem();
    private int backgroundColor;

    public GridCardAdapter(Context context, List<GridItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.backgroundColor = this.context.getResources().getColor(R.color.white);
    }

    /**
     * Only replaces the list; it does not call notifyDataSetChanged.
     */
    public void setItems(List<GridItem> datas) {
        this.items = datas;
    }

    @Override
    public int getCount() {
        // Round up to full rows of three; missing cells get the placeholder
        if (items != null && items.size() != 0) {
            // Example: 7 items give (7 + 2) / 3 * 3 = 9 cells, so positions 7 and 8 are
            // placeholders, while 6 items stay at 6.
            return (items.size() + 2) / 3 * 3;
        }
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions at or past the list size are placeholder cells, so they report as disabled.
        return position < items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            if (position < items.size()) {
                return items.get(position);
            }
            return placeholderItem;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        GridItemHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.simple_grid_card_item_view, null);
            holder = new GridItemHolder(v);
            v.setTag(holder);
        } else {
            holder = (GridItemHolder) v.getTag();
        }

        GridItem item = (GridItem) getItem(position);
        // Placeholders hide the icon and name with INVISIBLE, which keeps the cell's size, and get
        // a plain white background instead of the item selector.
        if (item == placeholderItem) {
            v.setBackgroundColor(backgroundColor);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.cornerText.setVisibility(View.GONE);
            return v;
        }
        v.setBackgroundResource(R.drawable.item_bg);
        holder.icon.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.icon.setImageUrl(item.iconUrl);
        holder.nameText.setText(item.name);
        // A corner label shows only when it is non-empty and at most three characters long; a
        // four-character label is hidden.
        if (!TextUtils.isEmpty(item.cornerLabel) && item.cornerLabel.length() < 4) {
            holder.cornerText.setVisibility(View.VISIBLE);
            holder.cornerText.setText(item.cornerLabel);
        } else {
            holder.cornerText.setVisibility(View.GONE);
        }
        return v;
    }

}
