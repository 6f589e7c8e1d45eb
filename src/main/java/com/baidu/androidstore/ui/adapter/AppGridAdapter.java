/*
 * Shows a list of apps as a checkable grid and keeps a running count and byte total of the
 * selected ones. getCount reports two more cells than there are items, and bindView draws those
 * last two as invisible spacers. A checkbox tap reads the row position from the checkbox tag set
 * in getView, then goes through toggleItem and setChecked. setChecked adjusts the totals, may
 * redraw the grid, and then calls the onDataChanged hook. setItems works on a copy of the given
 * list and rebuilds the totals from scratch.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.fragment.AppInfoItem;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private List<AppInfoItem> items;
    /**
     * Kept in step with the items' selected flags. setChecked adjusts these by one item at a time,
     * and updateCheckedStats recomputes them fully.
     */
    private int checkedCount;
    private long checkedSize;

    /**
     * The checkbox tag is rewritten with the row position on every getView call, so a recycled
     * checkbox always toggles the row it currently shows.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            toggleItem(pos);
        }
    };

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sums only the selected items. For example, three items of sizes 10, 20 and 30 with the first
     * and last selected give a count of 2 and a size of 40. An empty or not yet set list gives 0
     * and 0.
     */
    public void updateCheckedStats() {
        if (null == items || items.size() == 0) {
            checkedCount = 0;
            checkedSize = 0;
            return;
        }
        checkedCount = 0;
        checkedSize = 0;
        for (AppInfoItem item : items) {
            if (item.selected) {
                checkedCount++;
                checkedSize += item.appInfo.getSize();
            }
        }
    }

    /**
     * Spacer cells use INVISIBLE rather than GONE so they still take up grid space. Their text and
     * icon views are left as they were.
     */
    public void bindView(int pos, CheckableAppGridViewHolder holder) {
        if (isSpacerPosition(pos)) {
            holder.root.setVisibility(View.INVISIBLE);

        } else {
            holder.root.setVisibility(View.VISIBLE);

            /*填充视图*/
            AppInfoItem item = getItemAt(pos);
            holder.name.setText(item.appInfo.getName());
            holder.size.setText(UiUtils2.formatSize(item.appInfo.getSize()));
            holder.category.setText(item.appInfo.getCateName());
            holder.checkBox.setSelected(item.selected);

            String path = item.appInfo.getIcon();
            if (!TextUtils.isEmpty(path)) {
                holder.icon.setImageUrl(path);
            }
        }
    }

    /**
     * Adds or subtracts this item's size based on the new value. The totals stay right only when
     * the new value differs from the current one, as it does when called from toggleItem.
     */
    public void setChecked(int pos, boolean checked, boolean updateStructure) {
        AppInfoItem item = getItemAt(pos);
        item.selected = checked;
        if (item.selected) {
            checkedCount++;
            checkedSize += item.appInfo.getSize();

        } else {
            checkedCount--;
            checkedSize -= item.appInfo.getSize();
        }

        // Callers can pass false to skip the redraw when they refresh views themselves.
        // onDataChanged still runs either way.
        if (updateStructure) {
            notifyDataSetChanged();
        }

        onDataChanged();
    }

    /**
     * Totals are recomputed before the redraw. The hook fires only if the new list already has
     * selected items.
     */
    public void setItems(List<AppInfoItem> items) {
        this.items = new ArrayList<AppInfoItem>(items);
        updateCheckedStats();
        notifyDataSetChanged();
        if (checkedCount > 0) {
            onDataChanged();
        }
    }

    /**
     * The last two positions are the spacers added by getCount. With 5 items, getCount is 7 and
     * positions 5 and 6 are spacers. With no list, nothing is a spacer.
     */
    public boolean isSpacerPosition(int position) {
        int count = this.getCount();
        if (count == 0) {
            return false;
        }
        return (position == count - 1 || position == count - 2);
    }

    /**
     * Empty hook that runs after selection changes. A subclass can override it to react to the new
     * totals.
     */
    public void onDataChanged() {
    }

    /**
     * Spacer positions lie past the end of items, so calling this with one throws
     * IndexOutOfBoundsException.
     */
    public AppInfoItem getItemAt(int pos) {
        return items.get(pos);
    }

    public void toggleItem(int pos) {
        // Rejects spacer positions. With 5 items, a tap on position 5 or 6 does nothing.
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        setChecked(pos, !getItemAt(pos).selected, true);
    }

    @Override
    public int getCount() {
        // Adds two for the trailing spacer cells. Before setItems is called, the count is 0.
        return null == items ? 0 : items.size() + 2;
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // here.
            view = LayoutInflater.from(context).inflate(R.layout.app_grid_list_item, null);

            // set up view holder
            CheckableAppGridViewHolder holder = new CheckableAppGridViewHolder();
            holder.checkBox = (ImageView) view.findViewById(R.id.checkBox);
            holder.name = (TextView) view.findViewById(R.id.txt_name);
            holder.size = (TextView) view.findViewById(R.id.txt_size);
            holder.icon = (RecyclingImageView) view.findViewById(R.id.img_icon);
            holder.category = (TextView) view.findViewById(R.id.txt_cate_name);

            // add listener for checkbox
            holder.checkBox.setOnClickListener(checkClickListener);
            holder.root = view;
            view.setTag(holder);
        }

        CheckableAppGridViewHolder holder = (CheckableAppGridViewHolder) view.getTag();
        bindView(pos, holder);
        // Set after binding on every call, including for recycled views, so the tag always matches
        // pos.
        holder.checkBox.setTag(pos);
        return view;
    }

}
