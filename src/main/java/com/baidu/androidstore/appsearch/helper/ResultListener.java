/*
 * Callback for search outcomes: paged results, results with a code, and keyword-tagged local
 * results.
 */
package com.baidu.androidstore.appsearch.helper;

import java.util.List;

public interface ResultListener {
	void onResult(boolean success, List<Object> list, boolean isOnline);

	void onResultWithCode(boolean success, List<Object> list, boolean isOnline,
			int code);

	void onLocalResult(String keyword, List<Object> list);
}
