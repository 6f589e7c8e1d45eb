/*
 * Push message carrying an action and params, shown through PagePushProcessor when handled.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * 呼起页面Push
 */
public class ActionPushMessage extends NotificationPushMessage {
	public String action;
	public String params;
	@Override
	public void handle(Context context) {
		new PagePushProcessor(context, this).show();
	}
	@Override
	public void parseJson(JSONObject content) {
		// Shared notification fields come first; missing keys become empty strings.
		super.parseJson(content);
		this.action = content.optString("action");
		this.params = content.optString("params");
	}
}
