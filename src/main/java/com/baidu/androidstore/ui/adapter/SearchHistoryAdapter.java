/*
 * CursorAdapter for search history rows. It starts with no cursor and no auto-requery, so rows
 * appear only after a cursor is supplied through the CursorAdapter methods. Each row view keeps a
 * HistoryViewHolder in its tag, which fills the row and routes delete taps to listener.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.ActionCallback;

public class SearchHistoryAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    /**
     * Package-private so HistoryViewHolder can read it when reporting a delete.
     */
    ActionCallback listener;

    public SearchHistoryAdapter(Context context, ActionCallback listener) {
        super(context, null, false);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder holder = null;
        // A null tag means the view was just inflated by newView; its holder is created and stored
        // so later binds reuse it.
        Object tag = view.getTag();
        if (tag != null) {
            holder = (HistoryViewHolder) tag;
            holder.bind(cursor);
        } else {
            holder = new HistoryViewHolder(this, view);
            view.setTag(holder);
        }
        holder.bind(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the list attaches it.
        return inflater.inflate(R.layout.listview_search_history_item, null);
    }

}
