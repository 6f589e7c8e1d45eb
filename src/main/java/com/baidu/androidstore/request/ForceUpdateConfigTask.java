/*
 * Fetches the forced-upgrade configuration for a pair of app versions and turns the JSON reply
 * into upgrade entries keyed by position. Callers set both versions before the task runs, because
 * onSetup reads them into the query string. parseResult then fills forceInfos, which getForceInfos
 * exposes afterward. The map starts out empty, so a task whose reply never parses hands callers an
 * empty map rather than null.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.upgrade.UpgradeForceInfo;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class ForceUpdateConfigTask extends JsonHttpTask {

	private static final String TAG = ForceUpdateConfigTask.class
			.getSimpleName();
	private String oldVersion;
	private String newVersion;
	private SparseArray<UpgradeForceInfo> forceInfos = new SparseArray<UpgradeForceInfo>();

	public ForceUpdateConfigTask(Context context) {
		super(context);
	}

	/**
	 * Swaps in a fresh map only when the array has entries, so earlier results are replaced rather
	 * than merged. Entries with a negative position are dropped, and a later entry with the same
	 * position overwrites an earlier one. Returns true for any non-empty array, even if every
	 * entry was dropped.
	 */
	private boolean parseForceInfos(JsonArray infos) {
		boolean parsed = true;
		final int infoSize = infos.length();

		if (infoSize > 0) {
			forceInfos = new SparseArray<UpgradeForceInfo>();

			for (int i = 0; i < infoSize; ++i) {
				JsonObject info = infos.getObject(i);
				UpgradeForceInfo fi = new UpgradeForceInfo();
				fi.parseFromJson(info);

				if (fi.getPosition() > -1) {
					forceInfos.put(fi.getPosition(), fi);
				}
			}
		}else {
			parsed = false;
		}

		return parsed;
	}

	public SparseArray<UpgradeForceInfo> getForceInfos() {
		return forceInfos;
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

		buffer.append("http://settings.example/setting/mobomarket_forceupdate_config");
		buffer.append("?_branch=" + LocaleManager.getCountryCode(getContext()));

		// A version left unset is appended as the text null, since StringBuilder.append writes a
		// null string that way.
		buffer.append("&oldVersion=").append(oldVersion);
		buffer.append("&newVersion=").append(newVersion);

		setUrl(buffer.toString());
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean parsed = false;

		if (null != result) {
			Logger.log(TAG, result);

			try {
				final JsonObject json = JsonHelper.parseJsonObject(result);

				// Only a retCode of zero counts as success. A missing or empty retData leaves
				// parsed false, and an exception from malformed JSON is printed and also yields
				// false.
				if (0 == json.getIntValue("retCode")) {
					final JsonArray data = json.getArray("retData");

					if (null != data && 0 < data.length()) {
						parsed = parseForceInfos(data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return parsed;
	}
}
