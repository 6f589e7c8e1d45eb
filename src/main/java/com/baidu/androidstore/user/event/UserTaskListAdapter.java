/*
 * Fetches the user's task list and delivers it as a FETCH result via dispatchResult; commit is
 * empty and sends nothing. The callback reports ERROR_REQUEST with the shared empty list on a
 * failed request and ERROR_PARSE with that list on a JSON error. Otherwise it reports SUCCESS with
 * a fresh UserTaskList whose body is parsed only when its state is valid.
 */
package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.model.UserTaskList;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class UserTaskListAdapter extends AbstractSyncAdapter<UserTaskList> {
	/**
	 * One placeholder instance, so every failed fetch from this adapter delivers the same list
	 * object.
	 */
	final UserTaskList defaultList = new UserTaskList();
	public UserTaskListAdapter(Context context, String bduss) {
		super(context, bduss);
	}

	@Override
	public void commit(UserTaskList obj) {
	}

	@Override
	public void fetch(Object... params) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.androidAppUrl, "/Task/GetUserTaskList", param);
		getRequester().sendRequest(context, url, headers, new RequestCallback() {
			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserSyncAdapter", "UserTaskListAdapter fecth success=" + success);
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserTaskList list = defaultList;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						list = new UserTaskList(bduss);
						list.parseState(finish.getJsonObject());
						if (list.isStateValid()) { // 判断数据正确性 
							list.parseJson(finish.getJsonObject());
						}
					} catch (JSONException e) {
						list = defaultList;
						code = ResultCode.ERROR_PARSE;
						e.printStackTrace();
					}
				}

				// Status and code differ: status is the ResultCode chosen above, while code is the
				// finished request's getStatus value.
				FetchResult result = new FetchResult(RequestType.FETCH, code, list);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}
		});
	}
}
