/*
 * Request data built from a FeedbackInfo plus the device id and the language code of the current
 * locale.
 */
package com.baidu.androidstore.feedback.model;

import android.content.Context;

import com.baidu.androidstore.utils.DeviceUtils;

public class FeedbackRequest {
	private String deviceId;
	private String userId;
	private String content;
	private String contact;
	private int language;

	/**
	 * Returns null when either argument is null. Otherwise it copies only contact, content and
	 * userId from the entry; title, reply and the flags are not carried over. Device id and
	 * language come from the context at call time.
	 */
	public static FeedbackRequest build(Context context, FeedbackInfo note) {
		FeedbackRequest result = null;
		if (note != null && context != null) {
			result = new FeedbackRequest();
			result.setContact(note.contact);
			result.setContent(note.content);
			result.setDeviceId(DeviceUtils.getDeviceId(context));
			result.setLanguage(DeviceInfo.getLanguageCode(context));
			result.setUserId(note.userId);
		}

		return result;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getLanguage() {
		return language;
	}
}
