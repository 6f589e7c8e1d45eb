/*
 * Loads the user center page from the server, reading and writing a cached copy kept per country.
 * When a passport uid is known it is sent as a header, so the reply can differ for a logged-in
 * user. The parsed page is kept for getUserUiInfo only when the reply has a zero retCode and a
 * data object.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.ui.UserCenterPage;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class UserUiInfoTask extends JsonHttpTask {

	private static final String TAG = UserUiInfoTask.class.getSimpleName();
	private final String urlPath = "/User/getUserUIInfo";
	private UserCenterPage userUiInfo;

	public UserUiInfoTask(Context context) {
		super(context);
		setReadCache(true);
		// The cache file name ends with the country code read once at construction, so each
		// country's page is cached in its own file.
		setDefaultCacheFile("user_center_cache_" + LocaleManager.getCountryCode(context));
		setWriteCache(true);
	}

	public UserCenterPage getUserUiInfo() {
		return userUiInfo;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding",
				"gzip");

		ObtainDataUtils.addCommonHeaders(getContext(), this);
		// The header is added only for a non-empty uid, so anonymous requests carry no log-bduss
		// header.
		String bduss = UserManager.getInstance().getPassportUid();
		if (!TextUtils.isEmpty(bduss))
			addHeader("log-bduss", bduss);

		final StringBuilder buffer = new StringBuilder();
		buffer.append(AppConfig.androidAppUrl+urlPath);
		buffer.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));

		if (AppConfig.pageIndex > 0) {
			buffer.append("&picsize=" + AppConfig.pageIndex);
		}

		final String url = buffer.toString();
		Logger.log(TAG, "onSetup Url : " + url);

		setUrl(url);
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean parsed = false;

		if (!TextUtils.isEmpty(result)) {
			try {
				final JsonObject json = JsonHelper.parseJsonObject(result);
				final Integer retCode = json.getIntValue("retCode");

				// retCode is held as an Integer, so it is checked for null before the comparison
				// unboxes it. A missing data object or any exception leaves userUiInfo from any
				// earlier parse.
				if (null != retCode && 0 == retCode) {
					final JsonObject data = json.getObjectValue("data");

					if (null != data) {
						userUiInfo = UserCenterPage.parse(data);
						parsed = true;
					}
				}
			} catch (Exception e) {
				Logger.log(TAG, "parseResult - Exception", e);
			}
		}
		return parsed;
	}
}
