/*
 * Queries an update endpoint with the guid, program version, signature digest, manual flag and two
 * channel values taken from ChannelUtil, and parses the reply as version XML into an UpgradeInfo.
 * The setters must run before the task executes, because onSetup reads the fields once to build
 * the URL. Fields never set are written into the query as the text null.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.upgrade.UpgradeInfo;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.Logger;

public class UpgradeInfoTask extends JsonHttpTask {

	private static final String TAG = UpgradeInfoTask.class.getSimpleName();

	private String guid;
	private String signMd5;
	private String programVersion;
	private String channel;
	private boolean manual;
	private UpgradeInfo updateInfo;

	public UpgradeInfoTask(Context context) {
		super(context);
	}

	public UpgradeInfo getUpdateInfo() {
		return updateInfo;
	}

	public void setSignMd5(String signMd5) {
		this.signMd5 = signMd5;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public void setProgramVersion(String programVersion) {
		this.programVersion = programVersion;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);

		StringBuilder buffer = new StringBuilder();
		buffer.append("http://update.example/cgi-bin/get_mobileassist_mobile_update_info.cgi")
				.append("?guid=").append(guid).append(
						"&ProgramVersion=" + programVersion).append(
						"&signMd5=" + signMd5);

		// The flag is sent as Yes or No, so setManual(true) gives &Ismanual=Yes.
		buffer
				.append(
						"&Ismanual=").append(
						(this.manual ? "Yes" : "No"));

		buffer.append(
				"&ChannelName=").append(
				ChannelUtil.resolveChannel(getContext()));

		buffer.append("&CurrentChannel=").append(
				ChannelUtil.getChannel(getContext()));

		final String url = buffer.toString();
		Logger.log(TAG, "onSetup Upgrade Url : " + url);

		setUrl(url);
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		boolean parsed = false;
		// A null reply returns false, while an empty string is still handed to the parser.
		if (null != result) {
			try {
				// Any parse failure is caught and returns false, leaving updateInfo as it was. On
				// success the parsed signature field is overwritten with the program version sent
				// in the request.
				this.updateInfo = UpgradeInfo.parseVersionXml(result);
				this.updateInfo.signature = this.programVersion;
				parsed = true;
			} catch (Exception e) {
				Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
			}

		}

		return parsed;
	}
}
