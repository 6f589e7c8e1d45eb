/*
 * A Parcelable holder for a Twitter share message, a link and an enabled flag. TwitterShare reads
 * isEnabled to decide whether to use the installed app, and getMessage as the text it hands to
 * that app. writeToParcel and the Parcel constructor keep the same field order so values survive
 * the trip.
 */
package com.baidu.androidstore.share.twitter;

import android.os.Parcel;
import android.os.Parcelable;

public class TwitterShareInfo implements Parcelable {

	public static final Parcelable.Creator<TwitterShareInfo> CREATOR = new Parcelable.Creator<TwitterShareInfo>() {
		@Override
		public TwitterShareInfo createFromParcel(Parcel source) {
			return new TwitterShareInfo(source);
		}

		@Override
		public TwitterShareInfo[] newArray(int size) {
			return new TwitterShareInfo[size];
		}
	};
	private String message;
	private boolean shareEnabled;
	private String link;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setEnabled(boolean enabled) {
		this.shareEnabled = enabled;
	}

	public boolean isEnabled() {
		return shareEnabled;
	}

	public String getMessage() {
		return message;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public TwitterShareInfo() {

	}

	/**
	 * The read order must match writeToParcel: message, enabled as an int, then link.
	 */
	TwitterShareInfo(Parcel source) {
		this.message = source.readString();
		this.shareEnabled = source.readInt() != 0;
		this.link = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.message);
		// Written as 1 or 0; on reading, any non-zero value becomes true.
		dest.writeInt(this.shareEnabled ? 1 : 0);
		dest.writeString(this.link);
	}
}
