/*
 * Holds the server's answer to a version check: size, download url, version, md5, update level and
 * signature of a build. parseVersionXml reads the Version text and the UpdateProgram attributes
 * into it. equals compares all six fields, so UpgradeController can tell a fresh answer from the
 * one already stored.
 */
package com.baidu.androidstore.upgrade;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpgradeInfo {

	public final static int UPDATE_TYPE_NONE = 0;
	public final static int UPDATE_TYPE_OPT  = 1;
	public final static int UPDATE_TYPE_MUST = 2;

	public long size;
	public String url;
	public String version;
	public String md5;
	public int needUpdate;
	public String signature;

	/**
	 * Matching ignores case: "must" gives UPDATE_TYPE_MUST, "OPT" gives UPDATE_TYPE_OPT, and any
	 * other text gives UPDATE_TYPE_NONE.
	 */
	private static int parseNeedUpdate(String needUpdateStr) {
		int needUpdate = UPDATE_TYPE_NONE;
		if (needUpdateStr.equalsIgnoreCase("Must")){
			needUpdate = UPDATE_TYPE_MUST;
		}else if (needUpdateStr.equalsIgnoreCase("Opt")){
			needUpdate = UPDATE_TYPE_OPT;
		}
		return needUpdate;
	}

	/**
	 * Any parse error is logged and the partly filled object is returned, never null; signature is
	 * never set here.
	 */
	public static UpgradeInfo parseVersionXml(String versionXml) {
		UpgradeInfo info = new UpgradeInfo();
		try {
			// Get a parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(versionXml));

			int eventType = parser.getEventType();
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& "Version".equals(parser.getName())) {
					info.version = parser.nextText();
				} else if(eventType == XmlPullParser.START_TAG
						&& "UpdateProgram".equals(parser.getName())) {
					info.md5 = parser.getAttributeValue(null, "Md5");
					String needUpdate = parser.getAttributeValue(null, "NeedUpdate");
					info.needUpdate =  parseNeedUpdate(needUpdate);
					// Size is parsed before Url is read, so non-numeric Size text leaves url
					// unset.
					info.size = Long.parseLong(parser.getAttributeValue(null, "Size"));
					info.url = parser.getAttributeValue(null, "Url");
				}
			}
		} catch (Exception ex) {
			Log.e("UpgradeInfo",
					"Error while trying to parse UpgradeInfo xml.", ex);
		}
		return info;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof UpgradeInfo) {
			UpgradeInfo another = (UpgradeInfo) o;
			result = TextUtils.equals(this.url, another.url)
					&& this.needUpdate == another.needUpdate
					&& TextUtils.equals(this.version, another.version)
					&& TextUtils.equals(this.md5, another.md5)
					&& TextUtils.equals(this.signature, another.signature)
					&& this.size == another.size;
		}

		return result;
	}

}
