/*
 * Caches the "download all" text view of a SpecialActAdapter row, so recycled rows get their click
 * handler without another view lookup.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;

final class AllDownloadHolder {
    final SpecialActAdapter adapter;
    TextView allDownloadView;

    public AllDownloadHolder(SpecialActAdapter adapter, View view) {
        this.adapter = adapter;

        allDownloadView = (TextView) view.findViewById(R.id.tv_all_download_app);
    }
}
