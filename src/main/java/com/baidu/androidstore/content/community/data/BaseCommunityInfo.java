/*
 * Base for community response objects: it holds the status code and message every response
 * carries, and leaves the JSON form to subclasses through toJson, which toString relies on. A
 * Parcel gets only status and then message, so subclass fields travel through a Parcel only if a
 * subclass writes them.
 */
package com.baidu.androidstore.content.community.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCommunityInfo implements Parcelable {

    /**
     * Starts at -1, so an object never filled from a response does not look like success (0).
     */
    protected int status = -1;// 状态值，0表示成功，非0表示失败
    protected String message;

    public BaseCommunityInfo() {
        super();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract void toJson(JSONObject jsonObject) throws JSONException;

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // JSON errors are only printed, so the result can be a partial object such as {} rather
        // than an exception.
        JSONObject json = new JSONObject();
        try {
            toJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<BaseCommunityInfo> CREATOR = new Parcelable.Creator<BaseCommunityInfo>() {
        @Override
        public BaseCommunityInfo createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public BaseCommunityInfo[] newArray(int size) {
            return new BaseCommunityInfo[size];
        }

    };
}
