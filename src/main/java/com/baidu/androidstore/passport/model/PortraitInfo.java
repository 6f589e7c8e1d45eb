/*
 * Reads an avatar URL from urlInfo.headportrait. Both keys are required, so a missing one throws;
 * PassportInfo.parse catches that, leaving portraitUrl null while parse still returns true.
 */
package com.baidu.androidstore.passport.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PortraitInfo extends PassportInfo {
	public String portraitUrl;

	@Override
	public void parseBody(JSONObject body) throws JSONException {
		JSONObject data = body.getJSONObject("urlInfo");
		portraitUrl = data.getString("headportrait");
	}
}
