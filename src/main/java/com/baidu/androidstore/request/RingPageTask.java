/*
 * Loads one page of ringtone content entries through a shared PagingConfig. onSetup sends the
 * config's default and manual positions with a page size of 15. parseResult writes back hasmore
 * and the new positions, so running a new task with the same config fetches the next page.
 * ringPages is never cleared, so items from repeated parses on one task accumulate.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ContentItem;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RingPageTask extends JsonHttpTask {
	private final List<ContentItem> ringPages = new ArrayList<ContentItem>();

	private final PagingConfig listInfo;

	public RingPageTask(Context context, PagingConfig listInfo) {
		super(context);
		this.listInfo = listInfo;
	}

	public List<ContentItem> getRingPages() {

		return ringPages;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuilder url = new StringBuilder(AppConfig.androidAppUrl);
		url.append("/Ring/getRingPage");
		url.append("?list_id=44956");

		url.append("&_branch=").append(
				LocaleManager.getCountryCode(getContext()));

		url.append("&pro_code=").append(
				AppManagerUtils.getSimOperatorCode(getContext()));

		url.append("&default_pos=").append(listInfo.getDefaultPos());
		url.append("&manual_pos=").append(listInfo.getManualPos());
		url.append("&limit=15");

		setUrl(url.toString());
	}

	@Override
	protected boolean parseResult(String data, boolean compressed) {
		boolean result = false;

		if (data == null) {
			return result;
		}

		try {
			JsonObject json = JsonHelper.parseJsonObject(data);

			// A missing retCode defaults to -1 and counts as failure.
			Integer retCode = json.getInt("retCode", -1);
			if (retCode != null && 0 == retCode) {
				JsonArray apps = json.getArray("data");

				// Paging state is updated before the items are parsed, so it advances even if an
				// item later throws.
				listInfo.setHasMore(json.getBoolean("hasmore"));
				listInfo.setDefaultPos(json.getIntValue("default_pos"));
				listInfo.setManualPos(json.getIntValue("manual_pos"));

				int nLength = apps.length();
				for (int i = 0; i < nLength; i++) {
					ContentItem item = ContentItem.fromEntry(apps.getObject(i));

					ringPages.add(item);
				}

				// Success is reported once every entry has been added, including when the array is
				// empty.
				result = true;
			}
		} catch (JsonException e) {
			// On a JsonException the method returns false, but entries added before the error stay
			// in ringPages.
			e.printStackTrace();
		}
		return result;
	}

}
