/*
 * Renders one row of the search suggestion list. The row shows either a history keyword with the
 * history icon or a suggested app's name with the search icon, depending on the object's type. The
 * delete button is hidden in both cases. In the history branch, a listener is still attached that
 * would report the entry with action 2 through SearchResultAdapter's callback. An object of any
 * other type leaves the row showing whatever it held before.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;

/**
 * 联想item viewholder
 */
class PredictViewHolder {
    TextView textView;
    ImageButton deleteButton;
    final SearchResultAdapter owner;

    public PredictViewHolder(SearchResultAdapter owner, View view) {
        this.owner = owner;
        textView = (TextView) view.findViewById(R.id.search_prediction);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_history);
    }

    void bind(Object object) {
        if (object instanceof SearchKeyEntry) {
            final SearchKeyEntry entry = (SearchKeyEntry) object;
            textView.setText(entry.keyword);
            // Sets only the left drawable; the zeros clear the top, right and bottom drawables.
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_left_icon, 0, 0, 0);
            deleteButton.setVisibility(View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action 2: delete this history entry
                    owner.searchCallback.onActionResult(2, entry);
                }
            });
        }else{
            // SearchAppItem rows show only the app's name; no click handler is set on the delete
            // button here.
            if(object instanceof SearchAppItem){
                SearchAppItem searhcAppItem = (SearchAppItem)object;
                textView.setText(searhcAppItem.app.getName());
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_left_icon, 0, 0, 0);
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
