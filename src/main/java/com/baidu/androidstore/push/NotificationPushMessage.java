/*
 * Base for push messages shown as notifications: parses title, content, icon, picture and resid
 * from the message content, and decides whether one may be shown now. isEnabled allows a message
 * only if PrefUtils reports the key_notif_push_msg_show time expired for interval, the message has
 * not expired, the screen is not in use, and netType allows the current network.
 * cancelNotification stores the current time under that same key, which gates the next check.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import com.baidu.androidstore.startup.ScreenStateMonitor;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.androidstore.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知Push基类
 * 
 */
public abstract class NotificationPushMessage extends PushMessage {
	public String title;
	public String content;
	public String icon;
	public String picture;
	public String resId;


	@Override
	public void parseJson(String json) throws JSONException {
		parseJson(new JSONObject(json));
	}

	@Override
	public void parseJson(JSONObject content) {
		this.title = content.optString("title");
		this.content = content.optString("content");
		this.icon = content.optString("icon");
		this.picture = content.optString("picture");
		this.resId = content.optString("resid");
	}

	@Override
	public boolean isEnabled(Context context) {

		if (PrefUtils.isExpired(context, "key_notif_push_msg_show", interval)) {
			long currentTime = System.currentTimeMillis();
			// An expiresTime of 0, the factory default, means the message never expires.
			if (expiresTime > 0 && currentTime > expiresTime) {
				// 消息过期了
				return false;
			}
			boolean screenInUse = false;
			// The screen counts as in use only when checking is enabled, the screen is on and the
			// keyguard is not locked, so a locked screen still lets the message show.
			if (DeviceUtils.isScreenCheckEnabled(context)) {
				screenInUse = ScreenStateMonitor.isScreenOn(context);
				if (screenInUse) {
					screenInUse = !ScreenStateMonitor.isKeyguardLocked(context);
				}
			}
			// 判断用户在哪些网络类型下允许接收该策略
			return (!screenInUse && NetworkUtils.isNetTypeAllowed(context, netType));
		}
		return false;

	}

	public void cancelNotification(Context context) {
		PrefUtils.putCurrentTime(context, "key_notif_push_msg_show");
	}

	public String toString() {
		JSONObject msg = new JSONObject();
		try {
			msg.put("title", title);
			msg.put("content", content);
			msg.put("icon", icon);
			msg.put("picture", picture);
			msg.put("resid", resId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.toString();
	}
}
