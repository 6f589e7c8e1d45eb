/*
 * Supplies FAQ entries to a ListView, one row per FeedbackDetail showing its title in an inflated
 * listview_feedback_faq_item layout. setItems swaps in a new list and triggers a redraw, and a
 * null or empty list reports zero rows. Each inflated row keeps a FaqViewHolder in its tag, so
 * recycled rows skip the view lookup.
 */
package com.baidu.androidstore.feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.model.FeedbackDetail;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list; setItems may later replace it with the caller's own list or with
     * null.
     */
    private List<FeedbackDetail> faqItems;

    public FaqAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        faqItems = new ArrayList<FeedbackDetail>();
    }

    private boolean hasNoItems() {
        return faqItems == null || faqItems.size() == 0;
    }

    public void setItems(List<FeedbackDetail> feedbackDetail) {
        faqItems = feedbackDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hasNoItems() ? 0 : faqItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when there is nothing to show; otherwise the position
        // must be a valid index.
        return hasNoItems() ? null : faqItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FaqViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_feedback_faq_item, null);
            viewHolder = new FaqViewHolder(this, view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (FaqViewHolder) view.getTag();
        }

        FeedbackDetail feedbackDetail = faqItems.get(position);
        viewHolder.questionView.setText(
                feedbackDetail.getTitle());

        return view;
    }
}
