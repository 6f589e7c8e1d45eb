/*
 * Ad push message that keeps the raw msgContent string as content, the placement id AdsPushLoader
 * loads when handled.
 */
package com.baidu.androidstore.push;

import android.content.Context;

/**
 * 广告Push
 * 
 */
public class AdsPushMessage extends NotificationPushMessage {

	@Override
	public void parseJson(String json) {
		content = json;
	}

	@Override
	public void handle(Context context) {
		new AdsPushLoader(context, this).loadPushAd();
	}

	@Override
	public boolean isEnabled(Context context) {
		return super.isEnabled(context);
	}
}
