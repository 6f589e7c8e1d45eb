/*
 * Holds one alert's fields, built from a fastjson object by fromJson and carried to the alert
 * activity as a Parcelable extra. writeToParcel and the Parcel constructor must keep the same
 * field order, because the constructor reads values back by position.
 */
package com.baidu.androidstore.alertwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.ChannelUtils;

class AlertWindowInfo implements Parcelable {

	final String resourceId;

	final int type;

	String params;

	String name;

	String desc;

	String icon;

	String image;

	int rank;

	/**
	 * Set only for type 1, by AppInfoOv.parse, and null for every other type, which
	 * writeParcelable and readParcelable carry through as null.
	 */
	Object appInfo;

	AlertWindowInfo(Parcel in) {
		resourceId = in.readString();
		type = in.readInt();
		params = in.readString();
		name = in.readString();
		desc = in.readString();
		icon = in.readString();
		image = in.readString();
		rank = in.readInt();
		// Passes this class's loader so that the parcelable stored in appInfo can be recreated.
		appInfo = in.readParcelable(getClass().getClassLoader());
	}

	private AlertWindowInfo(String resourceId, int type) {
		this.resourceId = resourceId;
		this.type = type;
	}

	/**
	 * Throws AlertParseException when resource_id or type is missing. Missing numeric keys read as
	 * 0 through getIntValue. icon and img go through ChannelUtils.formatUrl only when non-empty,
	 * so a null or empty URL is stored unchanged.
	 */
	public static final AlertWindowInfo fromJson(JSONObject obj)
			throws AlertParseException {

		if (!obj.containsKey("resource_id")) {
			throw new AlertParseException("json 中缺resouce_id 字段");
		}

		if (!obj.containsKey("type")) {
			throw new AlertParseException("json 中缺type 字段");
		}

		String resourceId = obj
				.getString("resource_id");
		int type = obj.getIntValue("type");
		AlertWindowInfo windowInfo = new AlertWindowInfo(resourceId, type);
		windowInfo.params = obj
				.getString("params");
		windowInfo.desc = obj
				.getString("desc");
		String icon = obj.getString("icon");
		icon = TextUtils.isEmpty(icon) ? icon
				: ChannelUtils.formatUrl(icon);
		String image = obj.getString("img");
		image = TextUtils.isEmpty(image) ? image
				: ChannelUtils.formatUrl(image);
		windowInfo.image = image;
		windowInfo.name = obj
				.getString("name");
		windowInfo.icon = icon;
		windowInfo.rank = obj.getIntValue("rank");
		if (type == 1) {
			windowInfo.appInfo = AppInfoOv.parse(obj);
		}
		return windowInfo;
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resourceId);
		dest.writeInt(type);
		dest.writeString(params);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(icon);
		dest.writeString(image);
		dest.writeInt(rank);
		dest.writeParcelable((Parcelable) appInfo, 0);
	}

	public static final Creator<AlertWindowInfo> CREATOR = new Creator<AlertWindowInfo>() {

		@Override
		public AlertWindowInfo createFromParcel(Parcel source) {
			return new AlertWindowInfo(source);
		}

		@Override
		public AlertWindowInfo[] newArray(int size) {
			return new AlertWindowInfo[size];
		}
	};
}
