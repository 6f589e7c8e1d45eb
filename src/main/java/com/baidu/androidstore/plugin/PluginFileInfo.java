/*
 * Describes one plugin as listed by the server, plus local install details. parse fills the server
 * fields from one JSON entry but takes branch and lang from the device locale, not from the entry.
 * deleteFile removes the plugin file and its optimized dex, and isSame matches plugins by name and
 * type.
 */
package com.baidu.androidstore.plugin;

import android.content.Context;

import com.baidu.json.JsonObject;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.io.File;

public class PluginFileInfo {

	private static final String TAG = "PluginFileInfo";

	public long id;
	public int version;
	public String name;
	public int type;
	public int status;
	public String downloadUrl;
	public int sdkVer;

	public String branch;
	public String lang;

	public String md5;
	public String filePath;
	public boolean inUse;
	public boolean isInServerList = false;

	public String odexDir;

	public void deleteFile() {
		try {
			File f = new File(filePath);
			boolean delete = f.delete();
			Logger.debug(TAG, "delete file:" + filePath + " success:" + delete);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "deleteFile exp:" + e.getMessage());
		}

		// The two deletions are guarded separately, so the dex file is still tried when the first
		// one fails, for example when filePath is null.
		try {
			// odexDir is joined without a separator, so it must end with one: "/cache/" and md5
			// "ab12" give "/cache/ab12.dex".
			String odexPath = odexDir + md5 + ".dex";
			File f = new File(odexPath);
			boolean delete = f.delete();
			Logger.debug(TAG, "delete odex:" + odexPath + " success:" + delete);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Version is ignored, so two releases of the same plugin count as the same; this.name must be
	 * non-null.
	 */
	public boolean isSame(PluginFileInfo info) {
		return name.equals(info.name) && type == info.type;
	}

	public void parse(Context context, JsonObject jsonObject) {
		name = jsonObject.getStringValue("plugin_name");
		type = jsonObject.getIntValue("type");
		version = jsonObject.getIntValue("version");
		status = jsonObject.getIntValue("status");
		sdkVer = jsonObject.getIntValue("sdkver");
		downloadUrl = DeviceUtils.completeDownloadUrl(jsonObject.getStringValue("url"));

		String countryCode = LocaleManager.getCountryCode(context);
		branch = LocaleManager.normalizeLanguage(countryCode);
		lang = LocaleManager.getLocaleCode(context);

		md5 = jsonObject.getStringValue("md5");
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("[PluginFileInfo");
		builder.append(" type:").append(type);
		builder.append(" name:").append(name);
		builder.append(" ver:").append(version);
		builder.append(" sdkver:").append(sdkVer);
		builder.append(" md5:").append(md5);
		
		return builder.toString();
	}

}
