package com.baidu.androidstore.ui.adapter;

import android.view.View;

/**
 * Subclasses look up their child views from itemView, which is stored exactly as given.
 */
public abstract class BaseViewHolder {
    public View itemView;

    public BaseViewHolder(View view) {
        itemView = view;
    }

    /**
     * Binds data to view holder
     *
     * @param data      data
     * @param position  position of item
     * @param isScrolling indicates whether list view is scrolling at the moment
     */
    protected abstract void bindData(Object data, int position, boolean isScrolling);
}
