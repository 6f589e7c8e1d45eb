/*
 * Builds search suggestions for typed input from two sources: up to three matching history entries
 * from a local query, and network predictions from SearchPredictionRequest. load starts both, and
 * each source's completion calls mergeResults, so the callback can fire twice per load, once per
 * source, in either order. Both paths run on the main-looper handler and share the history,
 * localResults and predictions lists that load replaces.
 */
package com.baidu.androidstore.appsearch.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.SearchHistoryDao;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.SearchPredictionRequest;
import com.baidu.androidstore.ui.appstatus.ListDataCallback;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchPredictionHelper implements TaskCallback {
	/**
	 * for /[%_ sql like query
	 */
	public static String escape(String text) {
		// Escapes LIKE wildcards with '/' as the escape character and doubles single quotes; '/'
		// is replaced first so the slashes added later are not doubled. Example: 50%_off becomes
		// 50/%/_off.
		String escape = text.replace("/", "//").replace("'", "''")
				.replace("[", "/[").replace("]", "/]").replace("%", "/%")
				.replace("&", "/&").replace("_", "/_").replace("(", "/(")
				.replace(")", "/)");
		return escape;
	}

	private final Context context;
	private final SearchHistoryDao loader;
	final ListDataCallback<Object> callback;
	final Handler handler;

	private List<SearchAppItem> predictions;
	private int taskId;
	private SearchPredictionRequest request;
	List<SearchKeyEntry> history;
	List<SearchKeyEntry> localResults;
	private String input;
	/**
	 * Counts local queries that have started but not finished; load increments it and onLoaded
	 * decrements it on the main thread.
	 */
	private int pendingLocalQueries;

	private final DaoListener localListener = new DaoListener() {
		@Override
		public void onChanged() {

		}

		@Override
		public void onLoaded() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only merge once every started local query has finished, so localResults
					// belongs to the latest load and is fully written.
					if (--pendingLocalQueries > 0) {
						return;
					}
					// Appends the finished local matches to history, which mergeResults lists
					// first.
					if (callback != null) {
						Logger.debug("SearchPredictionHelper", "Local Load finish");
						history.addAll(localResults);
						callback.onDataLoaded(mergeResults(), true, false);
					}
				}
			});
		}
	};

	public SearchPredictionHelper(Context context,
			ListDataCallback<Object> callback) {
		this.context = context;
		this.callback = callback;

		loader = new SearchHistoryDao(context, localListener);
		handler = new Handler(Looper.getMainLooper());
	}

	public String getInput() {
		return input;
	}

	public String getUrl() {
		return (request != null) ? request.getUrl() : null;
	}

	public void load(String input) {
		Logger.debug("SearchPredictionHelper", "startLoad, input: " + input);
		this.input = input;
		history = new ArrayList<SearchKeyEntry>();
		localResults = new ArrayList<SearchKeyEntry>();
		pendingLocalQueries++;
		// The escaped input keeps wildcard characters in the typed text literal.
		loader.queryAsync(escape(input), localResults, 3); // only needs 3

		// Cancels the previous network request; its id also stops matching, so any late callbacks
		// from it are ignored.
		if (request != null) {
			request.cancel();
		}
		predictions = new ArrayList<SearchAppItem>();
		request = new SearchPredictionRequest(context);
		taskId = request.hashCode();
		request.setKeyword(input);
		request.setTaskId(taskId);
		request.setHandler(handler);
		request.setListener(this);
		ObtainDataUtils.addPrevPageReferer(context, request); // add prev
																// referer
		HttpTaskManager.getInstance().execute(request);
	}

	/**
	 * Predictions are added only while the list holds fewer than 8 items. If one of the first 8
	 * predictions is selected, it goes first and history is left out. Otherwise history leads, and
	 * predictions whose app name equals a history keyword are skipped. Example: 3 history entries
	 * and 10 unselected predictions, one matching a history keyword, give 3 entries plus 5
	 * non-matching predictions.
	 */
	public synchronized List<Object> mergeResults() {
		List<Object> results = new ArrayList<Object>();
		HashSet<String> keywords = new HashSet<String>();

		SearchAppItem keywordItem = null;
		if (predictions != null) {
			int count = predictions.size();
			for (int i = 0; i < count && i < 8; i++) {
				SearchAppItem keyWord = predictions.get(i);
				if (keyWord.selected) {
					keywordItem = keyWord;
					// shift keyword item out of the list
					if (i != 0) {
						// Moving the item changes the predictions list itself, so later merges
						// find it at index 0.
						predictions.remove(i);
						predictions.add(0, keywordItem);
					}
					break;
				}
			}
		}

		if (keywordItem == null) {
			results.addAll(history);
			for (SearchKeyEntry item : history) {
				keywords.add(item.keyword);
			}
		}

		if (predictions != null) {
			int count = predictions.size();
			// Deduplication applies only when history keywords were collected.
			boolean noRepeat = (keywords.size() > 0);
			for (int i = 0; results.size() < 8
					&& i < count; i++) {

				SearchAppItem item = predictions.get(i);
				if (noRepeat && keywords.contains(item.app.getName())) {
					// not add
				} else {
					results.add(item);
				}
			}
		}
		return results;
	}

	public void cancel() {
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public void onFailed(int taskId, int errorCode) {
		if (this.taskId == taskId && callback != null) {
			Logger.debug("SearchPredictionHelper", "Load failed");
			// A failed request still delivers the merged local history, flagged as unsuccessful.
			callback.onDataLoaded(mergeResults(), false, false);
		}
	}

	@Override
	public void onSuccess(int taskId) {
		if (this.taskId == taskId && callback != null) {
			Logger.debug("SearchPredictionHelper", "Load success");
			List<SearchAppItem> list = request.getResults();
			// Appends to the predictions list that load created, then merges with whatever local
			// results have arrived.
			predictions.addAll(list);
			callback.onDataLoaded(mergeResults(), true, false);
		}
	}
}
