/*
 * Commit calls the UserSignIn endpoint and fetch reads the sign-in list, each turning the reply
 * into a FetchResult given to dispatchResult. Commit ignores its argument: the request carries
 * only the country code and the session header. The two paths deliver different payload types, a
 * UserSignInInfo for commit and a UserSignInList for fetch, and each falls back to its own shared
 * default on request failure or parse error. The status is ERROR_REQUEST on failure, ERROR_PARSE
 * on a JSON error, and otherwise SUCCESS, even when the state check fails.
 */
package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.user.model.UserSignInList;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class UserSignInAdapter extends AbstractSyncAdapter<UserSignInInfo> {

	/**
	 * Two placeholders because commit and fetch deliver different types; a fetch observer receives
	 * the list default, not a UserSignInInfo, despite the class's type parameter.
	 */
	final UserSignInInfo defaultInfo = new UserSignInInfo();
	final UserSignInList defaultList = new UserSignInList();

	public UserSignInAdapter(Context context, String bduss) {
		super(context, bduss);
	}

	@Override
	public void commit(UserSignInInfo obj) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		// Commit targets collectUrl, while fetch targets androidAppUrl with the
		// GetUserSignInListEx path.
		String url = buildUrl(AppConfig.collectUrl, "/Task/UserSignIn", param);
		
		
		getRequester().sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserSyncAdapter", "UserSignInInfoAdapter commit success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserSignInInfo info = defaultInfo;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						info = new UserSignInInfo(bduss);
						info.parseState(finish.getJsonObject());
						if (info.isStateValid()) { // 判断数据正确性 
							info.parseFromJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						info = defaultInfo;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
					}
				}

				FetchResult result = new FetchResult(RequestType.COMMIT, code, info);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}			
		});
		
	}

	@Override
	public void fetch(Object... params) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.androidAppUrl, "/Task/GetUserSignInListEx", param);
		getRequester().sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
			
				Logger.log("UserSyncAdapter", "UserSignInInfoAdapter fecth success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserSignInList list = defaultList;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						list = new UserSignInList(bduss);
						list.parseState(finish.getJsonObject());
						if (list.isStateValid()) { // 判断数据正确性 
							// The list is parsed with parseJson, while the single info uses
							// parseFromJson.
							list.parseJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						list = defaultList;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
					}
				}

				// The data here is a UserSignInList, so receivers of FETCH results from this
				// adapter must cast to that type.
				FetchResult result = new FetchResult(RequestType.FETCH, code, list);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}
		});
		
	}
}
