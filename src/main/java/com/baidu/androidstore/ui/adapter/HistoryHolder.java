/*
 * Binds the divider row of the download list. It shows the paused-task count in parentheses, and
 * its clear button sends action code 12 with no task to the adapter's appManager. bindData ignores
 * the bound object and singleTap and only rewires the button with the current position.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.androidstore.R;

class HistoryHolder extends BaseViewHolder {

    public TextView countText;
    public Button clearButton;
    final DownloadListAdapter adapter;

    public HistoryHolder(final DownloadListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        countText = (TextView) view.findViewById(R.id.history_count);
        clearButton = (Button) view.findViewById(R.id.history_clear);
    }

    public void setCount(int count) {
        // A count of 3 displays as "(3)".
        countText.setText("(" + count + ")");
    }

    @Override
    protected void bindData(final Object obj, final int position, final boolean singleTap) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.appManager.onItemAction(itemView, position, 12, null);
            }
        });
    }

}
