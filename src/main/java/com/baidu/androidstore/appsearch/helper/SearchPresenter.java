/*
 * Runs paged app searches through SearchTask and reports the outcomes to a ResultListener. search
 * cancels any running task, clears the paging state and requests the first page with id 1001.
 * retry requests the next page with id 1002 when the paging info says more pages exist. Each
 * response updates the paging info and the parsed result page that the getters read, and callbacks
 * run on a main-looper handler.
 */
package com.baidu.androidstore.appsearch.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.appsearch.model.SearchReport;
import com.baidu.androidstore.appsearch.model.SearchResultPage;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.SearchTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements TaskCallback {
	private final Handler handler;
	private final Context context;
	/**
	 * Paging info from the last response. It is null after search until a response arrives, so
	 * retry does nothing in that window.
	 */
	private PagingConfig helper;
	/**
	 * Holds the report's source and is passed to the SearchTask constructor; it is separate from
	 * the 1001 or 1002 id given to setTaskId.
	 */
	private int taskId;
	private SearchTask suggestionTask;
	private List<Object> items;
	private final ResultListener listener;
	private SearchResultPage suggestion;
	private String keyword;
	private boolean enabled = true;

	public SearchPresenter(Context context, ResultListener l) {
		this.context = context;
		items = new ArrayList<Object>();
		handler = new Handler(Looper.getMainLooper());
		listener = l;
	}

	private void startTask(int id) {
		suggestionTask = new SearchTask(context, taskId, keyword, enabled);
		suggestionTask.setHandler(handler);
		suggestionTask.setTaskId(id);
		suggestionTask.setListener(this);
		suggestionTask.clearResult();
		suggestionTask.setResultParser(new HomeOvParser(null,
				false, false).setManualSort(true).setDefaultSort(false));

		suggestionTask.setPageInfo(helper);
		ObtainDataUtils.addPrevPageReferer(context, suggestionTask);
		HttpTaskManager.getInstance().execute(suggestionTask);
	}

	private void reportError() {
		// Records the network type, error code and HTTP code joined by '|' under a statistics id.
		StringBuilder sb = new StringBuilder();
		sb.append(NetworkUtils.getNetworkType(context)).append("|")
				.append(suggestionTask.getErrorCode()).append("|")
				.append(suggestionTask.getHttpCode());
		ActionDataManager.setString(context, 68131177,
				sb.toString());
	}

	public void retry() {
		if (helper != null) {
			if (helper.isHasMore()) {
				startTask(1002);
			} else {
				// With no more pages, repeats the current items as a successful result instead of
				// sending a request.
				listener.onResult(true, items, false);
			}
		}
	}

	public void search(String keyword, SearchReport report) {
		if (suggestionTask != null) {
			suggestionTask.cancel();
		}
		helper = null;
		this.keyword = keyword;
		taskId = report.source;
		startTask(1001);
		report.keyword = this.keyword;
		// The query id is read after startTask because the task exists only from then on.
		report.queryId = suggestionTask.getQueryId();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getUrl() {
		return suggestionTask != null ? suggestionTask.getUrl() : null;
	}

	public String getSuggestionText() {
		return suggestion != null ? suggestion.getTip() : "null";
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasSuggestion() {
		return suggestion != null && suggestion.isLoaded();
	}

	public String getHint() {

		return suggestion != null ? suggestion.getHint() : "";
	}

	public void cancel() {
		if (suggestionTask != null) {
			suggestionTask.cancel();
		}
	}

	@Override
	public void onFailed(int id, int errorCode) {
		if (suggestionTask != null && listener != null) {
			helper = suggestionTask.getPageInfo();
			suggestion = suggestionTask.getSearchResult();
			// A failure for an id other than 1001 or 1002 with no parsed page is reported as a
			// failure with code 0.
			if (suggestion == null && id != 1001 && id != 1002)
			{
				listener.onResultWithCode(false, items,
						false, 0);
				return;
			}
			if (id == 1001) // first page, failed
			{

				reportError();
				// The third argument carries the paging has-more flag, and the code is the page
				// index, or 0 when there is no page.
				listener.onResultWithCode(false, items,
						helper != null ? helper.isHasMore() : false,
						suggestion != null ? suggestion.getPageIndex() : 0);

			} else if (id == 1002) {
				// load more page, failed
				listener.onResult(false, items, helper.isHasMore());
			}
		}

	}

	@Override
	public void onSuccess(int id) {
		if (listener == null || suggestionTask == null) {
			return;
		}
		helper = suggestionTask.getPageInfo();
		suggestion = suggestionTask.getSearchResult();
		// Without a parsed page, nothing is reported.
		if (suggestion == null) {
			return;
		}

		items = suggestion.getItems();
		if (id == 1001) {
			// When the first page says more exist, the items go to onLocalResult together with the
			// keyword that the response carries.
			if (suggestion.isHasMore()) {
				String keyword = suggestion.getKeyword();
				listener.onLocalResult(keyword, items);
			} else {
				listener.onResultWithCode(true, items, helper != null ? helper
						.isHasMore() : false, suggestion.getPageIndex());
			}

		} else if (id == 1002) {
			// A successful load-more replaces items with the items of this page only.
			listener.onResult(true, items,
					helper != null ? helper.isHasMore() : false);
		}
	}
}
