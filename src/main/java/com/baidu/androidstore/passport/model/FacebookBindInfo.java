/*
 * Parses a bind response into public fields. errno and errMsg are read every time, and bduss and
 * uid only when errno is 0. Any exception during parsing is logged and the method returns null, so
 * callers must check for null before reading fields.
 */
package com.baidu.androidstore.passport.model;

import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class FacebookBindInfo {
	public String bduss;
	public String uid;
	public int errorCode;
	public String errorMessage;

	public static FacebookBindInfo parse(String json) {
		FacebookBindInfo info = null;
		try {
			JsonObject obj = JsonHelper.parseJsonObject(json);
			info = new FacebookBindInfo();
			// -1 is passed as the fallback value. Any non-zero code leaves bduss and uid null.
			info.errorCode = obj.getInt("errno", -1);
			info.errorMessage = obj.getStringValue("errMsg");
			if (info.errorCode == 0) {
				info.bduss = obj.getStringValue("bduss");
				info.uid = obj.getStringValue("uid");
			}
			Logger.d("FacebookBindInfo", "parse uid:" + info.uid);
		} catch (Exception e) {
			Logger.e("FacebookBindInfo", "parse exp:" + e.getMessage());
			e.printStackTrace();
			info = null;
		}
		return info;
	}
}
