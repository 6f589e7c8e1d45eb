/*
 * HTTP task that fetches the list of operation dialog settings for the device's country. onSetup
 * makes it a gzip GET to the UpdateDesc2 path under the app URL, with the country code as the
 * _branch parameter and the common request headers. parseResult turns the data array of the JSON
 * reply into OperationDialogInfo objects, which getInfos returns.
 */
package com.baidu.androidstore.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UpdateDescRequest extends JsonHttpTask {

	private static final String TAG = UpdateDescRequest.class.getSimpleName();

	private List<OperationDialogInfo> infos;

	public UpdateDescRequest(Context context) {
		super(context);
	}

	public List<OperationDialogInfo> getInfos() {
		return infos;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);
		String baseUrl = AppConfig.androidAppUrl + "/Update/UpdateDesc2";
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
		String urlStr = builder.toString();
		Logger.d(TAG, "onSetup Upgrade Url : " + urlStr);
		setUrl(urlStr);
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean success = false;
		// Succeeds only when the body is non-empty, retCode is 0 (a missing retCode reads as -1)
		// and a data array exists. With retCode 0 but no array, infos becomes an empty list yet
		// false is returned. Any exception while parsing sets infos to null. An empty body or a
		// nonzero retCode leaves infos as it was.
		if (!TextUtils.isEmpty(result)) {
			try {
				JsonObject jsonObj = JsonHelper.parseJsonObject(result);
				int retcode = jsonObj.getInt("retCode", -1);
				if (retcode == 0) {
					JsonArray jsonArray = jsonObj.getArray("data");
					infos = new ArrayList<OperationDialogInfo>();
					if (jsonArray != null) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							OperationDialogInfo info = OperationDialogInfo.parse(jsonArray.getObject(i));
							infos.add(info);
						}
						success = true;
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "parseResult - Exception", e);
				infos = null;
			}
		}
		return success;
	}
}
