/*
 * Per-page state that PreviewPagerAdapter's loader callbacks read: the progress views, the
 * requested url and the page index.
 */
package com.baidu.androidstore.content.community.adapter;

import android.view.View;
import android.widget.TextView;

public class PreviewViewHolder {

    final PreviewPagerAdapter adapter;

    View progressContainer;
    TextView progressText;
    String url;
    int position;

    public PreviewViewHolder(PreviewPagerAdapter adapter) {
        this.adapter = adapter;
    }
}
