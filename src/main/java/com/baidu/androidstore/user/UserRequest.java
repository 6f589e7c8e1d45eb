/*
 * Contract for a named request that sends URL parameters, optionally with a body, reports through
 * RequestCallback, and then exposes parsed JSON and a status code.
 */
package com.baidu.androidstore.user;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UserRequest {

	public String getName();

	public void sendRequest(Context context, String url, Map<String, String> params, RequestCallback callback);

	public void sendRequestWithBody(Context context, String url, Map<String, String> params, String postData, RequestCallback callback);

	public JSONObject getJsonObject();

	public JSONArray getJsonArray();

	public int getStatus();
}
