/*
 * Feeds a grid of categories. Each cell is inflated once, its icon and title views are kept in an
 * ItemHolder stored as the view's tag, and the cell is then filled from the category at its
 * position. A category with a null name is drawn as a blank placeholder cell on a plain
 * background, with no icon or title.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppCategoryOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * Adapter for the grid that shows categories.
 */
public class CategoryGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept as passed, not copied. getCount and getView read it directly, so a null list fails on
     * the first call and changes made by the caller show up after notifyDataSetChanged.
     */
    private final List<AppCategoryOv> categories;

    /**
     * Constructor of <code>CategoryGridAdapter</code>.
     *
     * @param context    Context
     * @param categories Category items
     */
    public CategoryGridAdapter(Context context,
            List<AppCategoryOv> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ItemHolder holder = null;
        View view = convertView;
        // A recycled view brings its holder back through the tag, so findViewById runs only once
        // per inflated cell.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.gridview_category_item_view, parent, false);
            holder = new ItemHolder(this);
            holder.image = (RecyclingImageView) view
                    .findViewById(R.id.iv_category_icon);
            holder.title = (TextView) view
                    .findViewById(R.id.tv_category_name);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        AppCategoryOv tab = categories.get(position);
        // A null entry skips all binding, and a recycled view keeps whatever it showed before.
        if (tab != null) {
            if (tab.getName() != null) {
                holder.title.setText(tab.getName());
                String url = tab.getIconUrl();
                // An empty url clears the drawable so that a recycled cell does not keep the
                // previous category's icon.
                if (!TextUtils.isEmpty(url)) {
                    holder.image.setImageUrl(url);
                } else {
                    holder.image.setImageDrawable(null);
                }
                // Background and visibility are set on every bind because the recycled cell may
                // have been a placeholder before.
                view.setBackgroundResource(R.drawable.category_item_bg);
                holder.image.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
                holder.title.setVisibility(View.INVISIBLE);
                view.setBackgroundResource(R.color.category_tag_bg);
            }
        }
        return view;
    }
}
