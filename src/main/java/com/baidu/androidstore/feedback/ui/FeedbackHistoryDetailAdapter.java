/*
 * Supplies the rows of a feedback conversation list, where each item is a string whose leading
 * tag, "[R-Message]", "[U-Message]", "[R-Image]" or "[U-Image]", picks a left or right layout and
 * a text or image display. Callers set the item list, a finished flag and per-item send states
 * keyed by the full item string, and getView reads all three when it binds a row. The hasReply
 * flag is set once any reply row has been bound, and it decides whether the last row shows the
 * client indicator. Each getView call inflates a new row and ignores convertView.
 */
package com.baidu.androidstore.feedback.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.LoadState;
import com.baidu.androidstore.widget.SendStatusIcon;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedbackHistoryDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseNavigationActivity context;
    private List<String> items;
    /**
     * Send state per item, keyed by the whole tagged item string; items without an entry are shown
     * as SUCCESS.
     */
    private Map<String, LoadState> statuses;
    /**
     * Set by getView when it binds a reply row and never cleared here, so it reflects every row
     * bound so far, not only the current list.
     */
    private boolean hasReply;
    /**
     * While false, the last row may show the client indicator.
     */
    private boolean finished;

    public FeedbackHistoryDetailAdapter(BaseNavigationActivity context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        statuses = new HashMap<String, LoadState>();
    }

    /**
     * A null list and an empty list both count as no items, so getCount returns 0 for either.
     */
    private boolean hasNoItems() {
        return items == null || items.size() == 0;
    }

    /**
     * Types 1 and 2 are text rows; 3 and 4 are image rows.
     */
    private boolean isMessageType(int type) {
        return type == 2 || type == 1;
    }

    /**
     * The tag must open the string; null or empty content never matches.
     */
    private boolean isUserMessage(String content) {
        return !TextUtils.isEmpty(content) && content.startsWith("[U-Message]");
    }

    // Types 1 and 3 are replies shown on the left, 2 and 4 are user items shown on the right.
    private View createItemView(int viewType) {
        View itemview = null;
        switch (viewType) {
            case 1:
            case 3:
                itemview = inflater.inflate(R.layout.listview_feedback_history_detail_left_item, null);
                break;
            case 2:
            case 4:
                itemview = inflater.inflate(R.layout.listview_feedback_history_detail_right_item, null);
                break;
        }
        return itemview;
    }

    private boolean isReplyMessage(String item) {
        return !TextUtils.isEmpty(item) && item.startsWith("[R-Message]");
    }

    private boolean isReplyImage(String item) {
        return !TextUtils.isEmpty(item) && item.startsWith("[R-Image]");
    }

    private boolean isUserImage(String item) {
        return !TextUtils.isEmpty(item) && item.startsWith("[U-Image]");
    }

    /**
     * Returns null when no state has been stored for the key.
     */
    public LoadState getStatus(String key) {
        return statuses.get(key);
    }

    /**
     * Null when there are no items; otherwise position must be within the list.
     */
    public String getContent(int position) {
        return hasNoItems() ? null : items.get(position);
    }

    /**
     * Iterates the live key set, so changing statuses during the iteration makes the iterator fail
     * fast.
     */
    public Iterator<String> getStatusKeys() {
        return statuses.keySet().iterator();
    }

    public void putStatus(String key, LoadState state) {
        statuses.put(key, state);
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in getCount and
     * getView.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setFinished(boolean aHasFinished) {
        finished = aHasFinished;
    }

    @Override
    public int getCount() {
        return hasNoItems() ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getContent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String content = getContent(position);
        View itemView = convertView;
        TextView content_view;
        TextView client_indicator;
        SendStatusIcon status_icon;
        RecyclingImageView imageView;
        int viewType;
        // Only these four prefixes are recognised; null content, from an empty list, falls through
        // to the blank row.
        if (isReplyMessage(content)) {
            viewType = 1;
            hasReply = true;
        } else if (isUserMessage(content)) {
            viewType = 2;
        } else if (isReplyImage(content)) {
            viewType = 3;
            hasReply = true;
        } else if (isUserImage(content)) {
            viewType = 4;
        } else {
            Logger.logWithTag("FeedBackHistoryDetailAdapter", "error content :" + content);
            // Untagged content gets an empty row, as a list row may not be null.
            return new View(context);
        }

        FeedbackHistoryViewHolder viewHolder = new FeedbackHistoryViewHolder(this);
        // A fresh row is inflated on every call, so each row gets its own holder.
        itemView = createItemView(viewType);
        content_view = (TextView) itemView.findViewById(R.id.user_content);
        client_indicator = (TextView) itemView.findViewById(R.id.client_indicator);
        imageView = (RecyclingImageView) itemView.findViewById(R.id.image);
        status_icon = (SendStatusIcon) itemView.findViewById(R.id.status_icon);

        viewHolder.contentView = content_view;
        viewHolder.clientIndicator = client_indicator;
        viewHolder.imageView = imageView;
        viewHolder.statusIcon = status_icon;
        viewHolder.type = viewType;

        if (isMessageType(viewType)) {
            // Both message tags are 11 characters, so this also strips "[R-Message]"; for example
            // "[R-Message]Hi" shows "Hi".
            viewHolder.contentView.setText(content.substring("[U-Message]".length()));
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // Both image tags are 9 characters, so either is removed; for example
            // "[U-Image]/sdcard/a.jpg" leaves "/sdcard/a.jpg".
            String fileName = content.substring("[R-Image]".length());
            if (fileName != null && !fileName.contains("://")) {
                fileName = "file://" + fileName;
            }

            viewHolder.imageView.setImageUrl(fileName);
        }

        if (viewHolder.clientIndicator != null) {
            // The indicator shows only on the last row, while the conversation is not finished and
            // no reply row has been bound.
            if (!finished && position == getCount() - 1 && !hasReply) {
                viewHolder.clientIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.clientIndicator.setVisibility(View.GONE);
            }
        }
        if (viewHolder.statusIcon != null) {
            // Looked up by the full tagged string, the same key callers pass to putStatus.
            LoadState status = statuses.get(content);

            viewHolder.statusIcon.setStatus(status == null ? LoadState.SUCCESS : status);
        }

        itemView.setTag(viewHolder);
        return itemView;
    }
}
