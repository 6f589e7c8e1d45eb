/*
 * Builds a PushMessage from JSON received over the push channel. parseMessage picks a subclass by
 * msgType and fills the shared fields through populateBaseFields. It then hands msgContent to the
 * subclass, either as an object or as a plain string. An unknown type, or any exception while
 * parsing, yields null.
 */
package com.baidu.androidstore.push;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MessageFactory
 */
public class PushMessageFactory {

	/**
	 * Turns the list of allowed network codes into a bit mask; an absent or empty list gives 63,
	 * all six bits set. Each known code sets one bit and other values are ignored, e.g. [1, 3]
	 * gives 1 | 4 = 5, and [7] gives 0.
	 */
	private static int toNetTypeMask(JSONArray netTypes) {
		if (netTypes == null || netTypes.length() <= 0) {
			return 63;
		}
		int mask = 0;
		int size = netTypes.length();
		for (int i = 0; i < size; i++) {
			int val = netTypes.optInt(i, -1);
			switch (val) {
			case 1:
				mask |= 1;
				break;
			case 2:
				mask |= 8;
				break;
			case 3:
				mask |= 4;
				break;
			case 4:
				mask |= 2;
				break;
			case 5:
				mask |= 0x10;
				break;
			case 6:
				mask |= 0x20;
				break;
			}
		}
		return mask;
	}

	private static void populateBaseFields(PushMessage msg, int msgType, JSONObject push) {
		msg.msgType = msgType;
		msg.msgId = push.optInt("msgId");
		msg.netType = toNetTypeMask(push.optJSONArray("netType"));
		msg.serverTime = push.optLong("serverTime");
		// receiveTime is the local clock at parse time, so a message parsed again from the saved
		// queue gets a new value.
		msg.receiveTime = System.currentTimeMillis();
		msg.processTime = push.optLong("processTime");
		// The defaults are an interval of 60000 ms, a lazyTime of -1 (no delay) and an expiresTime
		// of 0 (no expiry).
		msg.interval = push.optLong("interval", 60000L);
		msg.lazyTime = push.optLong("lazyTime", -1L);
		msg.expiresTime = push.optLong("expiresTime", 0L);
	}

	public static PushMessage parseMessage(String json) {
		PushMessage pushMessage = null;
		try {
			JSONObject push = new JSONObject(json);
			int msgType = push.optInt("msgType", 0);
			switch (msgType) {
			case 1:
				pushMessage = new DownloadPushMessage();
				break;
			case 2:
				pushMessage = new ActivityPushMessage();
				break;
			case 3:
				pushMessage = new WebPushMessage();
				break;
			case 4:
				pushMessage = new UpdateSettingPushMessage();
				break;
			case 5:
				pushMessage = new UpdatePushMessage();
				break;
			case 6:
				pushMessage = new WebPushMessage();
				break;
			case 7:
				pushMessage = new ActionPushMessage();
				break;
			case 8:
				pushMessage = new PushVersionInfo();
				break;
			case 9:
				pushMessage = new AdsPushMessage();
				break;
			}
			if (pushMessage == null) {
				return null;
			}
			pushMessage.rawJson = json;
			populateBaseFields(pushMessage, msgType, push);
			Logger.debug("MessageFactory", "parseFromJson pushMessage type=" + msgType);
			JSONObject content = push.optJSONObject("msgContent");
			// Content sent as a string, as ad pushes use, goes to the String overload; absent
			// content leaves only the base fields set.
			if (content != null && content.length() > 0) {
				pushMessage.parseJson(content);
			} else {
				String msgCon = push.optString("msgContent");
				if (!TextUtils.isEmpty(msgCon)) {
					pushMessage.parseJson(msgCon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pushMessage = null;
		}
		return pushMessage;
	}
}
