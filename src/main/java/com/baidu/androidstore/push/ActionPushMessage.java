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
	public void execute(Context context) {
		new PagePushProcessor(context, this).show();
	}
	@Override
	public void parseFields(JSONObject content) {
		// Base fields are parsed first; action and params become empty strings when absent.
		super.parseFields(content);
		this.action = content.optString("action");
		this.params = content.optString("params");
	}
}
