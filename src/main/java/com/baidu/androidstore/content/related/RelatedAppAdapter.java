/*
 * Feeds a list of AppInfoOv entries to an AdapterView. Each row is inflated from a layout, and a
 * RelatedItemHolder is cached in the row's tag so recycled rows skip the view lookups. The click
 * listener given at construction is passed to every bound row for its install control. setItems
 * swaps the whole list and asks the view to redraw.
 */
package com.baidu.androidstore.content.related;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;

import java.util.List;

public class RelatedAppAdapter extends BaseAdapter {

    private List<AppInfoOv> items;
    private Context context;
    private View.OnClickListener clickListener;

    public RelatedAppAdapter(Context context, List<AppInfoOv> items,
            View.OnClickListener l) {
        this.items = items;
        this.context = context;
        this.clickListener = l;
    }

    public void setItems(List<AppInfoOv> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for a null list or an index past the end, so getView binds nothing for that
        // position.
        return (items != null && items.size() > pos ? (AppInfoOv) items.get(pos)
                : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.download_mgr_related_item_view, null);
        }
        // A recycled row already carries its holder in the tag; only freshly inflated rows build
        // one.
        Object tag = convertView.getTag();
        RelatedItemHolder holder = null;
        if (tag != null) {
            holder = (RelatedItemHolder) tag;
        } else {
            holder = new RelatedItemHolder(this, convertView);
            convertView.setTag(holder);
        }

        Object item = getItem(pos);
        if (item != null && item instanceof AppInfoOv) {
            holder.bind((AppInfoOv) item, clickListener, pos);
        }

        return convertView;
    }

}
