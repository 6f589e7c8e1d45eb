package com.baidu.androidstore.widget.multilv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Base of the multi-column lists: a list whose rows hold several items of its adapter.
 */
public abstract class MultiColumnAdapterView<T extends Adapter> extends ListView {

    public MultiColumnAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
