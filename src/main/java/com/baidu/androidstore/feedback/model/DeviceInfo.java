/*
 * Holds device, network, locale and app attributes through plain getters and setters. It also has
 * two static helpers that read the current environment: a numeric language code from the
 * resources' locale and the default time zone's raw offset in hours.
 */
package com.baidu.androidstore.feedback.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.util.TimeZone;

public class DeviceInfo {
	private String deviceToken;
	private String manufacturer;
	private String model;
	private int screenWidth;
	private int screenHeight;
	private float density;
	private int osType;
	private String osVersion;
	private String carrier;
	private String network;
	private String region;
	private String locale;
	private String language;
	private String appVersion;
	private long installTime;
	private String timeZone;
	/**
	 * Fixed at 1; there is no setter, so getProtocolVersion always returns 1.
	 */
	private int protocolVersion = 1;

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getOsType() {
		return osType;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @see #getLanguageCode(android.content.Context)
	 * @return The name of the language.
	 */
	public String getLanguageName() {
		// Returns the string stored by setLanguage; it is not read from the locale.
		return language;
	}

	public String getRegion() {
		return region;
	}

	public String getNetwork() {
		return network;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getLocale() {
		return locale;
	}

	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Maps the language of the current locale to a numeric code; 0 for English and unlisted languages.
	 */
	public static int getLanguageCode(Context context) {
		// Reads the language of the locale in the app resources' configuration, not a stored
		// field.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		int result = 0;
		if (!TextUtils.isEmpty(language)) {
			language = language.toLowerCase();
			// The test is a prefix match on the lowercased language, checked in this order;
			// English leaves result at its initial 0. Example: "zh" gives 6, "pt" gives 2, and an
			// unlisted "fr" gives 0.
			if (language.startsWith("en")) {

			} else if (language.startsWith("ar")) {
				result = 3;
			} else if (language.startsWith("zh")) {
				result = 6;
			} else if (language.startsWith("th")) {
				result = 1;
			} else if (language.startsWith("es")) {
				result = 5;
			} else if (language.startsWith("in")) {
				result = 4;
			} else if (language.startsWith("pt")) {
				result = 2;
			}
		}
		return result;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public static float getTimeZoneOffset() {
		// Divides the raw offset in milliseconds by 3,600,000 to get hours as a float; daylight
		// saving is not included. Example: UTC+5:30 is 19,800,000 ms, which gives 5.5. The result
		// is logged before it is returned.
		float result = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000.0f);
		Logger.log("time zone offset : " + result);
		return result;
	}
}
