/*
 * Callback told about a hot word cell click before the adapter acts on it.
 */
package com.baidu.androidstore.appsearch;

import android.view.View;

import com.baidu.androidstore.appsearch.model.SearchItem;

public interface OnHotWordClickListener {

	void onHotWordClick(View view, SearchItem searchItem);

}
