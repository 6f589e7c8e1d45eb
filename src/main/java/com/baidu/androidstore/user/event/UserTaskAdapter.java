/*
 * Posts a task's id, tag, old version and an optional finish flag, and fetches one task by id;
 * each reply becomes a FetchResult handed to dispatchResult. All arguments go in the query string,
 * and the session value goes in the log-bduss header. Both callbacks share one pattern: a failed
 * request gives ERROR_REQUEST with the shared default, and a JSON error gives ERROR_PARSE with
 * that default. Otherwise the result is SUCCESS with a fresh UserTaskInfo, parsed only if its
 * state check passes.
 */
package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class UserTaskAdapter extends AbstractSyncAdapter<UserTaskInfo> {

	final UserTaskInfo defaultInfo = new UserTaskInfo();

	public UserTaskAdapter(Context context, String bduss) {
		super(context, bduss);
	}

	@Override
	public void commit(UserTaskInfo obj) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));
		// obj must be non-null, since its getters are read directly into the query parameters.
		param.put("taskId", obj.getId());
		param.put("taskTag", obj.getTag());
		param.put("oldVersion", obj.getOldVer());
		// finish=1 is sent only when isEnabled is true; otherwise the parameter is absent rather
		// than sent as 0.
		if (obj.isEnabled())
			param.put("finish", "1");

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.collectUrl, "/Task/PostUserTask", param);

		getRequester().sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserSyncAdapter", "UserTaskInfoAdapter commit success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserTaskInfo info = defaultInfo;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						info = new UserTaskInfo(bduss);
						info.parseState(finish.getJsonObject());
						if (info.isStateValid()) { // 判断数据正确性 
							info.parseJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						info = defaultInfo;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
					}
				}

				// The commit and fetch callbacks are identical apart from the log text and this
				// RequestType.
				FetchResult result = new FetchResult(RequestType.COMMIT, code, info);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}
		});

	}

	@Override
	public void fetch(Object... params) {
		// taskId comes from the first vararg; with no arguments it stays null and is still put
		// into the map. A non-String first argument throws ClassCastException at the cast.
		String taskId = null;

		if (null != params && params.length > 0)
			taskId = (String) params[0];

		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));
		param.put("taskId", taskId);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		// Fetch reads from androidAppUrl, while commit posts to collectUrl.
		String url = buildUrl(AppConfig.androidAppUrl, "/Task/GetUserTaskInfo", param);

		getRequester().sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserSyncAdapter", "UserTaskInfoAdapter fecth success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserTaskInfo info = defaultInfo;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						info = new UserTaskInfo(bduss);
						info.parseState(finish.getJsonObject());
						if (info.isStateValid()) { // 判断数据正确性 
							info.parseJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						info = defaultInfo;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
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
