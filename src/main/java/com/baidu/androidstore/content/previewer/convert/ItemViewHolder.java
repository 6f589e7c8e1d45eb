/*
 * Groups a TextView with its text, start and end indexes, start and end offsets, and the
 * HtmlConverter given at construction.
 */
package com.baidu.androidstore.content.previewer.convert;

import android.widget.TextView;

class ItemViewHolder {
    final HtmlConverter owner;
    public TextView textView;
    public int startIndex;
    public int endIndex;

    public String text;
    public int startOffset;
    public int endOffset;

    ItemViewHolder(HtmlConverter owner) {
        this.owner = owner;
    }
}
