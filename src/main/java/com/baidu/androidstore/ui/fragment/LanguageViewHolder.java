/*
 * Caches the three views of one language row, plus the adapter that created them, for reuse
 * through the row tag.
 */
package com.baidu.androidstore.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class LanguageViewHolder {
    public ImageView icon;
    public TextView text;
    public ImageView selectedIcon;

    final LanguageAdapter adapter;

    LanguageViewHolder(LanguageAdapter adapter) {
        this.adapter = adapter;
    }
}
