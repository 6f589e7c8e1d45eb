/*
 * Fetches and commits a user's extended profile against a remote service and turns each reply into
 * a FetchResult passed to dispatchResult. Both operations send the session value in a log-bduss
 * header and the country code as _branch, then parse the reply inside the request callback. A JSON
 * error yields ERROR_PARSE with the shared default. Otherwise a successful request yields SUCCESS
 * with a fresh UserExtInfo, whose body is parsed only when its state check passes. Commit also
 * merges the manager's stored ext info into that result, and on a failed request attaches parsed
 * error details.
 */
package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserExtInfo.UserExtInfoErrorInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserInfoAdapter extends AbstractSyncAdapter<UserExtInfo> {

	/**
	 * A single placeholder instance, reused by fetch on failed requests and by both operations
	 * after a JSON parse error.
	 */
	final UserExtInfo defaultInfo = new UserExtInfo();
	public UserInfoAdapter(Context context, String bduss) {
		super(context, bduss);
	}

	@Override
	public void commit(UserExtInfo obj) {
		Logger.log("UserExtInfoAdapter", "commit");

		Map<String, String> params = new HashMap<String, String>();
		params.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.collectUrl, "/User/updateUserInfoV2", params);
		
		JSONObject json = new JSONObject();
		try {
			obj.appendRequestJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty object means nothing was appended (for example because appendRequestJson threw
		// first), so no request is sent and ERROR_PARAMS is dispatched with null data.
		if (json.length() == 0) {
			dispatchResult(new FetchResult(RequestType.COMMIT, ResultCode.ERROR_PARAMS, null));
		} else {
			Logger.log("UserExtInfoAdapter", "commit url = " + url);
			Logger.log("UserExtInfoAdapter", "commit json = " + json);

			// The JSON travels form-encoded as one data field; the single-argument
			// URLEncoder.encode uses the platform default charset.
			String body = "data=" + URLEncoder.encode(json.toString());
			getRequester().sendRequestWithBody(context, url, headers, body, new RequestCallback() {
				@Override
				public void onResult(UserRequest finish, boolean success, String errData) {
					Logger.log("UserExtInfoAdapter", "commit success=" + success);
					Logger.log("UserExtInfoAdapter", "commit data =" + finish.getJsonObject());
					ResultCode code = ResultCode.ERROR_REQUEST;
					UserExtInfo info = defaultInfo;

					// 请求成功，判断服务器返回数据正确性
					if (success) {
						// SUCCESS stays even when isStateValid is false, in which case the
						// payload's body was never parsed.
						code = ResultCode.SUCCESS;

						try {
							info = new UserExtInfo(bduss);
							info.parseState(finish.getJsonObject());
							if (info.isStateValid()) { // 判断数据正确性 
								info.parseFromJson(finish.getJsonObject());
							}
							// Runs whether or not the state was valid, so the merge always sees
							// the freshly parsed object.
							info.mergeFrom(UserManager.getInstance().getExtInfo());
						} catch (JSONException e) {
							info = defaultInfo;
							code = ResultCode.ERROR_PARSE;
							e.printStackTrace();
						}
					} else {
						//如果有错误提示信息则解析
						UserExtInfoErrorInfo errorInfo = new UserExtInfoErrorInfo();
						if(finish.getJsonObject() != null){
							errorInfo.parseErrNo(finish.getJsonObject());
							errorInfo.parseInvalidWord(finish.getJsonObject());
						}
						UserExtInfo errorExtInfo = new UserExtInfo(bduss);
						info = errorExtInfo;
						errorExtInfo.setErrorInfo(errorInfo);
					}

					FetchResult result = new FetchResult(RequestType.COMMIT, code, info);
					// Code and message come from the finished request, independent of the
					// ResultCode chosen above.
					result.code = finish.getStatus();
					result.message = finish.getName();
					dispatchResult(result);
				}
			});
		}

	}

	@Override
	public void fetch(Object... params) {
		Logger.log("UserExtInfoAdapter", "fetch");

		Map<String, String> param = new HashMap<String, String>();
		param.put("_branch", LocaleManager.getCountryCode(context));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("log-bduss", bduss);

		String url = buildUrl(AppConfig.androidAppUrl, "/User/GetUserInfo", param);
		UserRequest requester = getRequester();
		Logger.log("UserExtInfoAdapter", "url:" + url);
		// 只记录请求头的键，不记录会话凭据
		Logger.log("UserExtInfoAdapter", "header:" + headers.keySet());
		requester.sendRequest(context, url, headers, new RequestCallback() {

			@Override
			public void onResult(UserRequest finish, boolean success, String errData) {
				Logger.log("UserExtInfoAdapter", "fecth success = " + success);
				Logger.log("UserExtInfoAdapter", "fecth data = " + finish.getJsonObject());
				ResultCode code = ResultCode.ERROR_REQUEST;
				UserExtInfo info = defaultInfo;

				if (success) {
					// 请求返回成功，还需判断服务器返回数据正确性
					code = ResultCode.SUCCESS;

					try {
						info = new UserExtInfo(bduss);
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

				FetchResult result = new FetchResult(RequestType.FETCH, code, info);
				result.code = finish.getStatus();
				result.message = finish.getName();
				dispatchResult(result);
			}
		});
	
		
	}

}
