/*
 * Fetches a list of apps with a GET request and turns the JSON reply into AppInfoOv items. onSetup
 * builds the request URL from the country code and fixed paging and list parameters. parseResult
 * accepts only a reply whose retCode is 0 and hands its "data" array to parseApps, which fills
 * appList. getApps returns that same list instance, so callers see its contents change on every
 * successful parse.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppOperationListTask extends JsonHttpTask {

	private List<AppInfoOv> appList = new ArrayList<AppInfoOv>();

	public AppOperationListTask(Context context) {
		super(context);
	}

	/**
	 * Clears earlier results, skips incompatible entries and returns true only if at least one
	 * item was kept.
	 */
	private boolean parseApps(JSONArray array) {
		boolean parsed = false;
		if (appList.size() > 0) {
			appList.clear();
		}

		if (array != null && array.length() > 0) {
			int length = array.length();

			for (int i = 0; i < length; i++) {
				JSONObject itemObj = array.optJSONObject(i);

				if (ObtainDataUtils.isIncompatibleJson(itemObj)) {
					continue;
				}

				AppInfoOv item = AppInfoOv.fromJson(itemObj);

				// Fills in the device-side status of the app, such as installed or downloading,
				// before the item is stored.
				ObtainDataUtils.fillAppStatus(mContext, item);

				appList.add(item);
			}
		}

		if (appList.size() > 0) {
			parsed = true;
		}

		return parsed;
	}

	public List<AppInfoOv> getApps() {
		return appList;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");

		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuilder url = new StringBuilder(AppConfig.androidAppUrl);
		url.append("/Applist/GetAppOperationList");

		url.append("?_branch=").append(
				LocaleManager.getCountryCode(getContext()));
		url.append("&parent=0");
		url.append("&picsize=1");
		url.append("&limit=").append(30);

		url.append("&list_id=").append("44626");
		String tempUrl = url.toString();

		Logger.debug("silent download url:" + tempUrl);

		setUrl(tempUrl);
	}

	@Override
	protected boolean parseResult(String response, boolean compressed) {
		boolean parsed = false;
		// Malformed JSON, a missing retCode or any other exception is swallowed and yields false.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				int retCode = json.getInt("retCode");

				if (0 == retCode) {
					JSONArray array = json.optJSONArray("data");
					// An empty or missing array leaves appList holding the previous results,
					// because parseApps is not called.
					if (array != null && array.length() > 0) {
						parsed = parseApps(array);
					}
				}
			} catch (Exception e) {
			}
		}
		return parsed;
	}

}
