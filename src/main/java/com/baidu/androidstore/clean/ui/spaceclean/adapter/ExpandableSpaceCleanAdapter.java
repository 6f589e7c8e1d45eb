/*
 * Backs an expandable list of trash categories whose children are trash items, each of which may
 * hold selectable sub-items. A child click, through onChildClick or the listener attached in
 * getChildView, runs toggleChild. That method flips the item, copies its state onto its sub-items,
 * recomputes the group flag, redraws the list and then reports a new selected total.
 * updateTotalSize walks the shared groups list and pushes the sum to the registered SizeListener,
 * and onToggled reruns that sum when another view reports a toggle. Group and child ids are simply
 * their positions.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.TrashCategory;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.ui.spaceclean.callback.SizeListener;
import com.baidu.androidstore.clean.ui.spaceclean.callback.ToggleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间清理结果列表适配器
 */
public class ExpandableSpaceCleanAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
        ToggleListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so counts and lookups work before setGroups is called; setGroups replaces it
     * with the caller's list.
     */
    private List<TrashCategory> groups = new ArrayList<TrashCategory>();
    /**
     * Receives every recomputed total; while it is null, totals are computed and then dropped.
     */
    private SizeListener sizeListener;

    public ExpandableSpaceCleanAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sums the bytes marked for cleaning. A selected item counts with its own size and its
     * sub-items are skipped, while an unselected item adds only its selected sub-items. For
     * example, a selected 100-byte item adds 100, and an unselected item with a selected 30-byte
     * sub-item and an unselected 20-byte one adds 30. A null groups list gives a total of 0.
     */
    public void updateTotalSize() {
        long totalSize = 0;
        if (groups != null) {
            for (TrashCategory category : groups) {
                for (TrashItem item : category.getItems()) {
                    if (item.selected) {
                        totalSize += item.size;
                    }
                    List<MultiPathTrashItem> childItems = item.subItems;
                    if (!item.selected && childItems != null) {
                        for (MultiPathTrashItem childItem : childItems) {
                            if (childItem.selected) {
                                totalSize += childItem.size;
                            }
                        }
                    }
                }
            }
        }
        if (sizeListener != null) {
            sizeListener.onSizeComputed(totalSize);
        }
    }

    /**
     * After flipping one item, that item pushes its own selected flag onto all its children.
     * Other items keep their per-child choices. The group counts as selected only when
     * every item is selected, so an empty group ends up selected.
     */
    public void toggleChild(int groupPosition, int childPosition) {
        // Flip first so the loop below reads the new state of this item when it decides the group
        // flag.
        groups.get(groupPosition).getItem(childPosition).toggleSelected();

        int n = groups.get(groupPosition).getItemCount();
        boolean isGroupSelected = true;
        for (int i = 0; i < n; ++i) {
            TrashItem child = groups.get(groupPosition).getItem(i);
            if (!child.selected) {
                isGroupSelected = false;
            }
            List<MultiPathTrashItem> appChild = child.subItems;
            // Only the item just toggled forces its state onto its sub-items; unchecking it clears
            // every sub-item, so updateTotalSize then adds nothing for it.
            if (i == childPosition && appChild != null) {
                for (MultiPathTrashItem e : appChild) {
                    e.selected = child.selected;
                }
            }

        }
        groups.get(groupPosition).setSelected(isGroupSelected);

        // Redraws the rows with the new flags; the size report that follows reads the same
        // already-updated data.
        notifyDataSetChanged();
        // fire event about changed size
        updateTotalSize();
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here
     * on the next refresh.
     */
    public void setGroups(List<TrashCategory> categories) {
        this.groups = categories;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the child's position within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_space_clean_scan_result_child_item, null);
            holder = new GroupViewHolder(convertView, this, context);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        TrashItem item = groups.get(groupPosition).getItem(childPosition);

        holder.bind(context, groupPosition, childPosition, item);
        // Rows are recycled across positions, so a fresh listener carrying the current positions
        // replaces the one the reused view held.
        holder.childContainer.setOnClickListener(new ChildToggleClickListener(this, groupPosition, childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeaderViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_space_clean_scan_result_group_item, null);
            holder = new GroupHeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHeaderViewHolder) convertView.getTag();
        }

        final int count = getChildrenCount(groupPosition);
        final TrashCategory group = (TrashCategory) getGroup(groupPosition);

        holder.bindHeader(context, groupPosition, isExpanded, count, group);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        toggleChild(groupPosition, childPosition);
        // Returns false, reporting the click as not consumed after the toggle has been applied.
        return false;
    }

    @Override
    public void onToggled(boolean isChecked) {
        // The checked value is not used; the total is recomputed from the item flags instead.
        updateTotalSize();
    }
}
