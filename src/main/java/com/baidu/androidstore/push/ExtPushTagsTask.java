/*
 * HTTP GET task that fetches the user tags for this device, with the country code as a query
 * parameter, and collects them into a list. Because parseResult clears the list first, getTags
 * returns an empty list after an empty or failed response, and PushTagManager reads that list once
 * the task succeeds.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扩展Push标签
 * 
 */
public class ExtPushTagsTask extends JsonHttpTask {

	private List<String> tags;

	public ExtPushTagsTask(Context context) {
		super(context);
		tags = new ArrayList<String>();
	}

	public List<String> getTags() {
		return tags;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);
		setUrl(
				"http://push.store.example/push/getUserTag?_branch="
						+ LocaleManager.getCountryCode(getContext()));
	}

	@Override
	public boolean parseResult(String text, boolean fromCache) {
		Logger.debug("ObtainExtPushTagsTask", "parseResult fromCache:" + fromCache
				+ " result:" + text);
		boolean success = false;
		// Cleared before parsing so tags from a previous run never mix with this response.
		tags.clear();
		if (!TextUtils.isEmpty(text)) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				// A missing errno reads as 0, so success then depends only on data.tagList being
				// present; a missing data or tagList throws and is caught, leaving success false.
				int errno = jsonObj.optInt("errno");
				if (errno == 0) {
					JSONObject dataJson = jsonObj.getJSONObject("data");
					JSONArray tagList = dataJson.getJSONArray("tagList");
					int tagSize = tagList.length();
					for (int i = 0; i < tagSize; i++) {
						tags.add(tagList.getString(i));
					}
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
