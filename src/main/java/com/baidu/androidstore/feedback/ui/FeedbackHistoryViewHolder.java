/*
 * Holds the child views and view type of one feedback row; the adapter fills it in getView and
 * sets it as the row's tag.
 */
package com.baidu.androidstore.feedback.ui;

import android.widget.TextView;

import com.baidu.androidstore.widget.SendStatusIcon;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class FeedbackHistoryViewHolder {

    final FeedbackHistoryDetailAdapter adapter;
    public TextView contentView;
    public TextView clientIndicator;
    public RecyclingImageView imageView;
    public SendStatusIcon statusIcon;
    /* The view type this holder was created for. */
    public int type;
    public FeedbackHistoryViewHolder(FeedbackHistoryDetailAdapter adapter) {
        this.adapter = adapter;
    }
}
