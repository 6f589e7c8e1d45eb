/*
 * Fetches recommended ringtone banners with a GET request for a fixed list id, the country code
 * and the SIM operator code. Each entry of the reply's "data" array becomes a BannerInfoOv in
 * banners, which callers read through getBanners after the task has run.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingRecommendTask extends JsonHttpTask {
	/**
	 * Never cleared, so banners from repeated parses on one task accumulate.
	 */
	private List<BannerInfoOv> banners = new ArrayList<BannerInfoOv>();

	public RingRecommendTask(Context context) {
		super(context);
	}

	public List<BannerInfoOv> getBanners() {
		return banners;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuffer url = new StringBuffer(AppConfig.androidAppUrl
				+ "/Ring/getRingRecommendedList");

		url.append('?');

		url.append("list_id=44947").append("&");

		url.append("_branch=" + LocaleManager.getCountryCode(getContext()))
				.append("&");

		url.append(
				"pro_code="
						+ AppManagerUtils.getSimOperatorCode(getContext()));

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

			// A missing retCode defaults to 1 and is treated as failure.
			if (0 == json.optInt("retCode", 1)) {
				JSONArray appArray = json.optJSONArray("data");

				// A missing "data" array yields zero banners but still counts as success.
				int nLength = appArray == null ? 0 : appArray.length();
				for (int i = 0; i < nLength; i++) {
					// A non-object entry throws. The catch returns false, while banners added
					// earlier stay.
					JSONObject itemObj = appArray.getJSONObject(i);

					BannerInfoOv bean = BannerInfoOv.fromJson(itemObj);
					banners.add(bean);
				}

				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
