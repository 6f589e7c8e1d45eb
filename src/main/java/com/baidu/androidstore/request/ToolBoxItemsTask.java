/*
 * Downloads toolbox cards, keeps them sorted by rank, and turns on the base class's cache reading
 * and writing. parseResult is the only writer of items. A network reply clears the list first,
 * while a cached reply is added to whatever is already there. Each non-null card is then appended
 * and the whole list sorted by ascending rank.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolBoxItemsTask extends JsonHttpTask {

	private List<CardEntry> items = new ArrayList<CardEntry>();

	/**
	 * Orders by ascending rank and places null entries after non-null ones. For example, ranks 5
	 * and 2 give 5 - 2 = 3, so the rank-2 card comes first.
	 */
	private Comparator<CardEntry> comparator = new Comparator<CardEntry>() {
		@Override
		public int compare(CardEntry lhs, CardEntry rhs) {
			if (null == lhs) {
				return 1;
			}

			if (null == rhs) {
				return -1;
			}

			return lhs.getRank() - rhs.getRank();
		}
	};

	public ToolBoxItemsTask(Context context) {
		super(context);
		setWriteCache(true);
		setReadCache(true);
	}

	private void sortItems() {
		if (null == this.items || this.items.isEmpty()) {
			return;
		}

		Collections.sort(this.items, comparator);
	}

	public List<CardEntry> getItems() {
		return items;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding",
				"gzip");

		ObtainDataUtils.addCommonHeaders(getContext(), this);
		StringBuilder uri = new StringBuilder(AppConfig.androidAppUrl);
		uri.append("/ToolBox/getItems");
		uri.append("?_branch=" + LocaleManager.getCountryCode(getContext()));

		if (AppConfig.pageIndex > 0) {
			uri.append("&picsize=").append(AppConfig.pageIndex);
		}

		setUrl(uri.toString());
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean parsed = false;
		if (!TextUtils.isEmpty(result)) {
			// Only network results reset the list. On a cache read the current items stay, and the
			// new entries are added to them.
			if (!fromCache) {
				this.items.clear();
			}

			try {
				final JSONObject json = new JSONObject(result);
				// optInt returns 0 when retCode is missing, so a reply without it counts as
				// success here.
				if (0 == json.optInt("retCode")) {

					final JSONArray data = json.optJSONArray("data");
					
					// A missing data array fails, while an empty one succeeds with whatever items
					// the list already holds.
					if (null == data) {
						return parsed;
					}

					int size = data.length();
					if (0 == size) {
						return (parsed = true);
					}

					for (int i = 0; i < size; ++i) {
						// optJSONObject gives null for non-object elements, and any entry
						// CardEntry.fromJson returns as null is skipped.
						CardEntry item = CardEntry.fromJson(data.optJSONObject(i));
						if (null == item) {
							continue;
						}
						this.items.add(item);
					}

					sortItems();

					parsed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return parsed;
	}
}
