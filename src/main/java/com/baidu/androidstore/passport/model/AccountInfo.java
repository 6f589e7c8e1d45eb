/*
 * Holds a signed-in account's profile and session token (bduss), read from and written to a
 * "userInfo" JSON object. PassportInfo.parse reads the "message" header and then calls parseBody
 * here. PassportInfo.toJsonString writes the header and then calls writeBody. isLoggedIn needs
 * both uid and bduss to be non-empty, equals compares only those two, and toString hides the
 * token.
 */
package com.baidu.androidstore.passport.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo extends PassportInfo {
	private String uid;
	private String bduss;
	private String portrait;
	private String displayName;
	private String mobile;
	private String email;
	private String birthday;
	private int sex;
	private String bindId;//facebook的bindId
    private String country;
    private String loginType;

	public AccountInfo() {
	}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

	@Override
	public void parseBody(JSONObject body) throws JSONException {
		// When "userInfo" is absent, every field keeps its earlier value. bduss and uid are
		// required through getString: if one is missing, JSONException stops the rest of the
		// fields from being read, though a bduss read before a missing uid stays set.
		// PassportInfo.parse catches that exception and still returns true.
		JSONObject data = body.optJSONObject("userInfo");
		if (data != null) {
			bduss = data.getString("bduss");
			uid = data.getString("uid");
			portrait = data.optString("headportrait");
			displayName = data.optString("displayname");
			mobile = data.optString("securemobil");
			email = data.optString("secureemail");
			birthday = data.optString("birthday");
			// optInt gives 0 when "sex" is missing or not numeric.
			sex = data.optInt("sex");
			bindId = data.optString("bindid");
            country = data.optString("country");
            loginType = data.optString("type");
		}
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getMobile() {
		return mobile;
	}

    public void setEmail(String email) {
        this.email = email;
    }

	public String getEmail() {
		return email;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}

	public int getSex() {
		return sex;
	}
	
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	
	public String getBduss() {
		return bduss;
	}

	public String getDisplayName() {
		return displayName;
	}

    public void setLoginType(String loginType) {
       this.loginType = loginType;
    }

	/**
	 * DefaultAccountStorage.save persists an account only when this returns true.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(bduss);
	}

    /**
     * The comparison is called on the literal, so a null loginType gives false. It ignores case,
     * so "Facebook" also matches.
     */
    public boolean isFacebookBound() {
        return !TextUtils.isEmpty(bindId) && "facebook".equalsIgnoreCase(loginType);
    }

    @Override
	public void writeBody(JSONObject parent) {
		try {
			// The keys match those read in parseBody, so the output can be parsed again. With
			// org.json, putting a null value drops the key, and optString then reads it back as ""
			// instead of null.
			JSONObject body = new JSONObject();
			body.put("bduss", bduss);
			body.put("uid", uid);
			body.put("headportrait", portrait);
			body.put("displayname", displayName);
			body.put("securemobil", mobile);
			body.put("secureemail", email);
			body.put("birthday", birthday);
			body.put("sex", sex);
			body.put("bindid", bindId);
            body.put("country", country);
            body.put("type", loginType);
			parent.put("userInfo", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identity is the pair (bduss, uid). Other profile fields, such as displayName, do not affect
	 * equality.
	 */
	@Override
	public boolean equals(Object value) {
		if (this == value) {
			return true;
		} else if (!(value instanceof AccountInfo)) {
			return false;
		}

		AccountInfo that = (AccountInfo) value;
		if (!TextUtils.equals(bduss, that.bduss)) {
			return false;
		} else if (!TextUtils.equals(uid, that.uid)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// bduss is printed as "***" when set and as an empty string otherwise.
		// DefaultAccountStorage.save logs this string, so the token is kept out of logs.
		sb.append("uid:")
				.append(uid)
				.append(" head:")
				.append(this.portrait)
				.append(" name:")
				.append(displayName)
				.append(" mobi:")
				.append(mobile)
				.append(" email:")
				.append(email)
				.append(" birthday:")
				.append(birthday)
				.append(" sex:")
				.append(sex)
				.append(" bduss:")
				.append(TextUtils.isEmpty(bduss) ? "" : "***")
                .append(" buid:")
                .append(bindId);

		return sb.toString();
	}
}
