/*
 * Holds the user fields read from a profile JSON response. fromJson is the only place that fills
 * them, and ProfileRequestListener uses it to parse the "me" request result. Only id and email
 * have getters.
 */
package com.baidu.androidstore.passport.facebook;

import org.json.JSONObject;

public class FacebookUserProfile {
	private String id;
	private String email;
	private String firstName;
	private String lastName;
	private String name;
	private String link;
	private String locale;
	private int timezone;
	private String updatedTime;
	private boolean verified;

	/**
	 * Returns null when response is not valid JSON or lacks "id", because getString throws and the
	 * catch resets profile. Every other field is optional and gets a default. Example: {"id":"42"}
	 * gives empty strings for the text fields, timezone -100 and verified false.
	 */
	public static FacebookUserProfile fromJson(String response) {
		FacebookUserProfile profile = null;
		try {
			JSONObject json = new JSONObject(response);
			profile = new FacebookUserProfile();
			profile.setId(json.getString("id"));
			profile.setEmail(json.optString("email", ""));
			profile.setFirstName(json.optString("first_name", ""));
			profile.setLastName(json.optString("last_name", ""));
			profile.setName(json.optString("name", ""));
			profile.setLink(json.optString("link", ""));
			profile.setLocale(json.optString("locale", ""));
			profile.setTimezone(json.optInt("timezone", -100));
			profile.setUpdatedTime(json.optString("updated_time", ""));
			profile.setVerified(json.optBoolean("verified", false));
		} catch (Exception e) {
			e.printStackTrace();
			profile = null;
		}
		return profile;
	}

	public String getId() {
		return id;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getEmail() {
		return email;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

}
