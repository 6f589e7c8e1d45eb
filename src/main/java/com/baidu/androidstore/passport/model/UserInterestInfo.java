/*
 * Carries a key/value string pair that can be passed through an Android Parcel. The Parcel
 * constructor and writeToParcel must use the same order, key then value, or the two strings come
 * back swapped. There are no setters, so the no-argument constructor leaves both null, and
 * writeString accepts null.
 */
package com.baidu.androidstore.passport.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInterestInfo implements Parcelable{	
	
	private String value;

	private String key;
	
	public static final Parcelable.Creator<UserInterestInfo> CREATOR = new Parcelable.Creator<UserInterestInfo>(){
	
		@Override
		public UserInterestInfo createFromParcel(Parcel source) {
			return new UserInterestInfo(source);
		}

		@Override
		public UserInterestInfo[] newArray(int size) {
			return new UserInterestInfo[size];
		}
		
	};
				
	/**
	 * Read order must match writeToParcel: key first, then value.
	 */
	public UserInterestInfo(Parcel in){
		
		this.key = in.readString();
		this.value = in.readString();
		
	}
	
	public UserInterestInfo(){
		
	}
	
	public String getKey() {

		return key;
	}
	
	public String getValue() {

		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getKey());
		dest.writeString(getValue());
	}
}
