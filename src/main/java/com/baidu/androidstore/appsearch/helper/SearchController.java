/*
 * Thin wrapper that forwards search-history actions to a SearchHistoryDao as asynchronous saves,
 * deletes and a clear.
 */
package com.baidu.androidstore.appsearch.helper;

import android.content.Context;

import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.SearchHistoryDao;

/**
 * control search action and store history data
 */
public class SearchController {
	private SearchHistoryDao loader;
	private Context context;
	/**
	 * No-op listener, so completion of the DAO's asynchronous operations is not acted on here.
	 */
	private DaoListener listener = new DaoListener() {

		@Override
		public void onLoaded() {

		}

		@Override
		public void onChanged() {

		}
	};

	public SearchController(Context context) {
		this.context = context;
		loader = new SearchHistoryDao(context, listener);
	}

	/**
	 * Only calls clearAsync on the DAO.
	 */
	public void stop() {
		loader.clearAsync();
	}

	public void loadText(String text) {
		loader.saveAsync(new SearchKeyEntry(text));
	}

	public void loadItem(SearchKeyEntry entry) {
		// Deletes by the entry's cost field, not by its keyword.
		loader.deleteAsync(entry.cost);
	}

	public void reset() {

	}

	public void submit(SearchKeyEntry entry) {
		loader.saveAsync(entry);
	}
}
