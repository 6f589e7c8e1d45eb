/*
 * Holds the question TextView of one FAQ row, found once at inflation so FaqAdapter.getView can
 * rebind recycled rows cheaply.
 */
package com.baidu.androidstore.feedback.ui;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;

public class FaqViewHolder {

    /**
     * Outer instance
     */
    final FaqAdapter adapter;

    public FaqViewHolder(FaqAdapter faqAdapter, View view) {
        adapter = faqAdapter;
        questionView = (TextView) view.
                findViewById(R.id.tv_question);
    }

    public TextView questionView;
}
