/*
 * Reads an "authInfo" object carrying a phone number ("pnum"), an email and an auth code. toString
 * prints the phone number and code but not the email.
 */
package com.baidu.androidstore.passport.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthInfo extends PassportInfo {
	private String authCode;
	private String phoneNumber;
	private String email;

	@Override
	public void parseBody(JSONObject body) throws JSONException {
		// If "authInfo" is absent, all three fields stay null. authCode is read last and is
		// required, so when it is missing, phoneNumber and email are already set before the
		// exception.
		JSONObject data = body.optJSONObject("authInfo");
		if (data != null) {
			phoneNumber = data.optString("pnum");
			email = data.optString("email");
			authCode = data.getString("authCode");
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("phoneNumber:").append(phoneNumber).append(" authCode:")
				.append(authCode);
		return sb.toString();
	}
}
