/*
 * Fixes the adapter type of the multi-column base to ListAdapter and adds nothing else.
 */
package com.baidu.androidstore.widget.multilv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * A multi-column list over a ListAdapter.
 */
public abstract class MultiColumnAbsListView extends MultiColumnAdapterView<ListAdapter> {

    public MultiColumnAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
