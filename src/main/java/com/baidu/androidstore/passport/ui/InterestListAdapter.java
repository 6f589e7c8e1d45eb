/*
 * Feeds a list of interest items to a list view, one row per item, and lets a row's selection be
 * flipped in place. setInterestList replaces the list and toggleItem flips one item's selected
 * flag, both calling notifyDataSetChanged so rows are rebound. Each row keeps its views in an
 * InterestViewHolder stored as the row's tag and reused when the list recycles the row. Until a
 * list is set the adapter reports zero rows.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * 兴趣列表的Adapter
 */
class InterestListAdapter extends BaseAdapter {
    /**
     * Handed to every view holder the adapter creates.
     */
    final UserInterestInfoActivity activity;
    private final Context context;
    /**
     * Null until setInterestList runs; held by reference, so the flags toggleItem changes live in
     * the caller's list objects.
     */
    private List<InterestItem> interestList;

    public InterestListAdapter(UserInterestInfoActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    public void toggleItem(int position) {
        // Out-of-range positions, including any position before a list is set, are logged and
        // ignored.
        if (position < 0 || interestList == null || position >= interestList.size()) {
            Logger.log(UserInterestInfoActivity.TAG3, "onItemClick error position = " + position);
            return;
        }

        InterestItem item = interestList.get(position);
        item.selected = !item.selected;
        notifyDataSetChanged();
    }

    public void setInterestList(List<InterestItem> interestList) {
        Logger.log(UserInterestInfoActivity.TAG3, "setInterestList");
        // A null list is ignored and the previous list stays shown.
        if (interestList == null) {
            Logger.log(UserInterestInfoActivity.TAG3, "setInterestList error interestList is null");
            return;
        }
        this.interestList = interestList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = 0;
        if (interestList != null) {
            Logger.log(UserInterestInfoActivity.TAG3, "getCount size = " + interestList.size());
            size = interestList.size();
        } else {
            Logger.log(UserInterestInfoActivity.TAG3, "getCount adapterInterestItemList is null size = 0");
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Returns null when no list is set or the position is past the end.
        if (interestList != null && position < interestList.size()) {
            Logger.log(UserInterestInfoActivity.TAG3, "getItem position = " + position);
            item = interestList.get(position);
        } else {
            Logger.log(UserInterestInfoActivity.TAG3, "getItem return null adapterInterestItemList is null ");
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.log(UserInterestInfoActivity.TAG3, "getView position = " + position);
        final InterestViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when there is no recycled view; its holder is made once and
            // stored as the tag so recycled rows skip the view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.user_account_interest_list_item, null);
            holder = new InterestViewHolder(activity, convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (InterestViewHolder) convertView.getTag();
        }
        // Binding on every call is what makes a recycled row show the item at its new position.
        holder.bindItem((InterestItem) getItem(position));
        return convertView;
    }
}
