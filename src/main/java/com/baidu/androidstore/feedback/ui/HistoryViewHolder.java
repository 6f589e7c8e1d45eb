/*
 * Caches one history row's icon, date and title views plus the FeedbackInfo last bound to it;
 * FeedbackMainActivity reads item from the row tag on click and long press.
 */
package com.baidu.androidstore.feedback.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.feedback.model.FeedbackInfo;

public class HistoryViewHolder {

    /**
     * Outer instance
     */
    final HistoryAdapter adapter;

    public HistoryViewHolder(HistoryAdapter historyAdapter) {
        adapter = historyAdapter;
    }

    public ImageView icon;

    public TextView dateView;

    public TextView titleView;

    public FeedbackInfo item;

}
