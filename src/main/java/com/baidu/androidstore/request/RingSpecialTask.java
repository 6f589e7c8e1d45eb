/*
 * Loads one page of a ringtone special: its header as a CategoryInfo and its ringtones as Ringtone
 * items. The list id and a shared PagingConfig are fixed at construction. onSetup sends them with
 * a page size of 15, and parseResult writes the new paging state back into the config so it can
 * drive the next page. specialItems is never cleared, so pages parsed on one task accumulate,
 * while ringSpecial is replaced on each successful parse.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CategoryInfo;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingSpecialTask extends JsonHttpTask {
	private final List<Ringtone> specialItems = new ArrayList<Ringtone>();

	/**
	 * Stays null until a reply with retCode 0 has been parsed.
	 */
	private CategoryInfo ringSpecial;

	private final PagingConfig listInfo;
	private final String listId;

	public RingSpecialTask(Context context, String listId, PagingConfig listInfo) {
		super(context);
		this.listInfo = listInfo;
		this.listId = listId;
	}

	public CategoryInfo getRingSpecial() {
		return ringSpecial;
	}

	public List<Ringtone> getSpecialItems() {
		return specialItems;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuffer url = new StringBuffer(AppConfig.androidAppUrl
				+ "/Ring/getRingSpecial");

		url.append('?');

		url.append(
				"pro_code="
						+ AppManagerUtils.getSimOperatorCode(getContext()))
				.append("&");

		url.append("list_id=" + listId)
				.append("&default_pos=" + listInfo.getDefaultPos())
				.append("&manual_pos=" + listInfo.getManualPos())
				.append("&limit=15");

		setUrl(url.toString());
	}

	@Override
	protected boolean parseResult(String data, boolean compressed) {
		boolean result = false;

		if (data == null) {
			return result;
		}

		try {
			JSONObject json = new JSONObject(data);

			// A missing retCode defaults to 1 and counts as failure.
			if (0 == json.optInt("retCode", 1)) {
				JSONObject jObject = json.optJSONObject("data");
				// Paging fields are read from the top level of the reply, not from the "data"
				// object.
				listInfo.setHasMore(json.optBoolean("hasmore"));
				listInfo.setDefaultPos(json.optInt("default_pos"));
				listInfo.setManualPos(json.optInt("manual_pos"));
				ringSpecial = CategoryInfo.fromJson(jObject);
				// The "data" object holds its own "data" array of entries, and each entry wraps
				// its ringtone in a further "data" object.
				JSONArray jArray = jObject.optJSONArray("data");
				// A missing inner array yields no ringtones but still counts as success.
				int len = jArray == null ? 0 : jArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jtObject = jArray.optJSONObject(i);
					specialItems.add(Ringtone.fromJson(jtObject
							.optJSONObject("data")));
				}
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
