/*
 * Fetches the description of an upgrade between two versions and stores the parsed extension info
 * for getExtInfo. Both versions must be set before the task runs, since onSetup writes them
 * straight into the query. A reply that fails to parse keeps extInfo from any earlier parse, which
 * starts as null.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.upgrade.UpgradeExtInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class UpdateDescTask extends JsonHttpTask {

	private static final String TAG = UpdateDescTask.class.getSimpleName();
	private final String urlPath = "/Update/UpdateDesc";
	private UpgradeExtInfo extInfo;
	private String oldVersion;
	private String newVersion;

	public UpdateDescTask(Context context) {
		super(context);
	}

	public UpgradeExtInfo getExtInfo() {
		return extInfo;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding",
				"gzip");

		ObtainDataUtils.addCommonHeaders(getContext(), this);
		final StringBuilder buffer = new StringBuilder();

		buffer.append(AppConfig.androidAppUrl+urlPath);
		buffer.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));

		// For example, old "1.0" and new "1.1" give the path plus "?_branch=" with the country
		// code, "&oldVersion=1.0&newVersion=1.1". An unset version is written as the text null.
		buffer.append("&oldVersion=").append(oldVersion);
		buffer.append("&newVersion=").append(newVersion);

		final String url = buffer.toString();
		Logger.log(TAG, "onSetup Upgrade Url : " + url);

		setUrl(url);
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean parsed = false;

		if (!TextUtils.isEmpty(result)) {
			try {
				final JsonObject json = JsonHelper.parseJsonObject(result);
				// retCode is held as an Integer, so it is checked for null before the comparison
				// unboxes it, which would otherwise throw. Only zero counts as success.
				final Integer retCode = json.getIntValue("retCode");

				if (null != retCode && 0 == retCode) {
					final JsonObject data = json.getObjectValue("data");

					// A missing data object leaves parsed false and extInfo unchanged.
					if (null != data) {
						this.extInfo = UpgradeExtInfo.parseFromJson(data);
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
