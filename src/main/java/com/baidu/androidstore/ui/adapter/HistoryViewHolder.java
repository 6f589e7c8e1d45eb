/*
 * Holds the keyword text and delete button of one search-history row. bind reads the entry from
 * the current cursor row and shows its keyword. It also wires the delete button to report that
 * entry with action code 2 through the owning adapter's callback.
 */
package com.baidu.androidstore.ui.adapter;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.cache.userinfo.SearchHistoryDao;

class HistoryViewHolder {
    TextView nameView;
    ImageButton deleteButton;
    final SearchHistoryAdapter owner;

    public HistoryViewHolder(SearchHistoryAdapter owner, View view) {
        this.owner = owner;
        nameView = (TextView) view.findViewById(R.id.search_history);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_history);

    }

    void bind(Object object) {
        // The cursor must already be positioned on the row. The entry is read here, so the click
        // handler keeps this row's entry even after the cursor moves on.
        final SearchKeyEntry entry = SearchHistoryDao.readSearch((Cursor) object);
        nameView.setText(entry.keyword);
        // Each bind replaces the previous listener, so a recycled row always reports the entry it
        // currently shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action 2: delete this history entry
                owner.listener.onActionResult(2, entry);
            }
        });

    }
}
