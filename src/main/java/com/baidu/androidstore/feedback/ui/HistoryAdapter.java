/*
 * Renders feedback history rows, each with a state icon, a cleaned title and a locale-formatted
 * send date for one FeedbackInfo. The list is shared by reference with FeedbackMainActivity, which
 * sorts it, removes from it and calls notifyDataSetChanged itself, since setItems does not.
 */
package com.baidu.androidstore.feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.utils.date.DateFormatUtils;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FeedbackInfo> items;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps only the text before the first "&&&&&#####" separator and strips every "[U-Message]"
     * from it, so "Hi[U-Message]&&&&&#####x" becomes "Hi". If the title is nothing but separators,
     * split returns no elements and the title comes back unchanged.
     */
    static String extractTitle(String title) {
        String[] titles = title
                .split("&&&&&#####");
        if (titles.length > 0) {
            title = titles[0]
                    .replace("[U-Message]", "");
        }
        return title;
    }

    private boolean hasNoItems() {
        return items == null || items.size() == 0;
    }

    public FeedbackInfo getItemAt(int position) {
        return hasNoItems() ? null : items.get(position);
    }

    public void setItems(List<FeedbackInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return hasNoItems() ? 0 : items.size();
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
        View view;
        HistoryViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_feedback_history_item, null);
            viewHolder = new HistoryViewHolder(this);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.dateView = (TextView) view.findViewById(R.id.date);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
        } else {
            view = convertView;
            viewHolder = (HistoryViewHolder) view.getTag();
        }

        viewHolder.item = getItemAt(position);
        // isRead selects the icon_feedback_new drawable; otherwise a record with hasImage gets the
        // closed icon and one without it the in-progress icon.
        if (viewHolder.item.isRead) {
            viewHolder.icon.setImageResource(R.drawable.icon_feedback_new);
        } else {
            viewHolder.icon.setImageResource(viewHolder.item.hasImage ? R.drawable.icon_feedback_closed
                    : R.drawable.icon_feedback_ing);
        }

        viewHolder.titleView.setText(extractTitle(viewHolder.item.title));
        viewHolder.dateView.setText(DateFormatUtils
                .formatDate(context, viewHolder.item.sendTime,
                        context.getResources()
                                .getConfiguration().locale));

        // The tag is set on every call, for new and recycled rows alike, so the activity's click
        // handlers can read the holder and its current item from any row.
        view.setTag(viewHolder);

        return view;
    }
}
