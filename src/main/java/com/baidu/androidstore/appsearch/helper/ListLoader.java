/*
 * Loads a hot-word list for a query through a HotWordTask and hands the words to a
 * ListDataCallback. start builds a fresh task and result list, sends the request after a 200 ms
 * delay, and has callbacks delivered on the main looper. Each start replaces the task id, so
 * responses from an earlier task are ignored.
 */
package com.baidu.androidstore.appsearch.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.request.HotWordTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.appstatus.ListDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListLoader implements CacheTaskCallback {
	private HotWordTask task;
	private Context context;
	private ListDataCallback<SearchItem> callback;
	private int taskId;
	private String query;
	private List<SearchItem> results;

	public ListLoader(Context context, ListDataCallback<SearchItem> callback,
			String query) {
		this.context = context;
		this.callback = callback;
		this.query = query;
	}

	public void start() {
		results = Collections.synchronizedList(new ArrayList<SearchItem>());
		results.clear();
		task = new HotWordTask(context, query);
		// The task's hash code serves as its id, and every callback compares against it.
		taskId = task.hashCode();
		task.setTaskId(taskId);
		task.setHandler(new Handler(Looper.getMainLooper()));
		task.setListener(this);
		// add prev referer
		ObtainDataUtils.addPrevPageReferer(context, task);
		HttpTaskManager.getInstance().executeDelayed(task, 200L);
	}

	public String getUrl() {
		return (task != null) ? task.getUrl() : null;
	}

	@Override
	public void onCacheSuccess(int taskId) {
		if (this.taskId == taskId && callback != null) {
			results.clear();
			results.addAll(task.getHotWords());
			callback.onDataLoaded(results, true, true);
		}
	}

	public void cancel() {
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void onFailed(int taskId, int errorCode) {
		if (this.taskId == taskId && callback != null) {
			// Passes whatever results currently hold, which is empty unless a cache hit arrived
			// first, with both flags false.
			callback.onDataLoaded(results, false, false);
		}
	}

	@Override
	public void onSuccess(int taskId) {
		if (this.taskId == taskId && callback != null) {
			results.clear();
			results.addAll(task.getHotWords());
			callback.onDataLoaded(results, true, false);
		}
	}
}
