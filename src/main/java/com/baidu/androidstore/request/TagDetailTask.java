/*
 * Fetches the details of a fixed tag group with a GET request and turns each "data" entry into a
 * KeyValue pair. The pair uses "desc" as the key and "ext2" as the value. There is no retCode
 * check: any reply with a non-empty "data" array counts as success. tagDetails is never cleared,
 * so results from repeated parses on one task accumulate.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.KeyValue;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagDetailTask extends JsonHttpTask {

	private final String tagPath = "/Tag/getTagDetail";

	/**
	 * Sent as the group_name parameter.
	 */
	private final String groupName = "476";

	private final ArrayList<KeyValue> tagDetails;

	public TagDetailTask(Context context) {
		super(context);
		tagDetails = new ArrayList<KeyValue>();
	}

	private KeyValue parseTagDetail(JSONObject tagJson) {
		KeyValue tag = new KeyValue();
		tag.key = tagJson.optString("desc");
		tag.value = tagJson.optString("ext2");
		return tag;
	}

	public ArrayList<KeyValue> getTagDetails() {
		return tagDetails;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);
		StringBuffer url = new StringBuffer(AppConfig.androidAppUrl + tagPath);

		url.append("?group_name=").append(groupName);

		url.append("&_branch=" + LocaleManager.getCountryCode(getContext()));

		setUrl(url.toString());
	}

	@Override
	protected boolean parseResult(String data, boolean fromCache) {
		boolean parsed = false;

		// A null or empty body counts as failure.
		if (data == null || data.length() <= 0) {
			return parsed;
		}

		try {
			JSONObject json = new JSONObject(data);

			JSONArray details = json.optJSONArray("data");

			if (details != null && details.length() > 0) {
				for (int i = 0; i < details.length(); i++) {
					// A non-object entry raises a ClassCastException, which the generic catch
					// logs. Entries added before it stay, and false is returned.
					tagDetails.add(parseTagDetail((JSONObject) details.get(i)));
				}
				parsed = true;
			}
		} catch (Exception e) {
			Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
		}
		return parsed;
	}

}
