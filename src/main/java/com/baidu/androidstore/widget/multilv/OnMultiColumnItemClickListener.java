package com.baidu.androidstore.widget.multilv;

import android.view.View;

/**
 * Hears a tap on an item of a multi-column list; position counts the header rows first.
 */
public interface OnMultiColumnItemClickListener {
    void onItemClick(MultiColumnAdapterView<?> parent, View view, int position, long id);
}
