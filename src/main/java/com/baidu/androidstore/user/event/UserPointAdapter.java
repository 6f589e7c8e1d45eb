/*
 * Fetches the user's task points and delivers them as a FETCH result via dispatchResult. The query
 * parameters pass through secure before the URL is built, unlike the other adapters here. A failed
 * request gives ERROR_REQUEST with the shared default, and a JSON error gives ERROR_PARSE with
 * that default. Otherwise the result is SUCCESS with a fresh UserPointInfo that is parsed only if
 * its state is valid.
 */
package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.model.UserPointInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class UserPointAdapter extends AbstractSyncAdapter<UserPointInfo> {

	final UserPointInfo defaultInfo = new UserPointInfo();

	public UserPointAdapter(Context context, String bduss) {
		super(context, bduss);
	}

	/**
	 * Left empty: committing point data sends no request and dispatches no result.
	 */
	@Override
	public void commit(UserPointInfo obj) {
	}

	@Override
	public void fetch(Object... params) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.androidAppUrl, "/Task/GetUserTaskPoint", secure(param));
		getRequester().sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserSyncAdapter", "UserPointInfoAdapter fecth success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserPointInfo info = defaultInfo;
				
				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						info = new UserPointInfo(bduss);
						// parseState runs first; if it or the body parse throws, the partly filled
						// object is discarded for the default.
						info.parseState(finish.getJsonObject());
						if (info.isStateValid()) { // 判断数据正确性 
							info.parseFromJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						info = defaultInfo;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
						Logger.log("UserSyncAdapter", "e:" + e.getMessage());
					}
				}

				FetchResult result = new FetchResult(RequestType.FETCH, code, info);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}
		});
	}
}
