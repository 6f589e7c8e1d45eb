/*
 * Carries a user's point summary (task count, points earned, points still earnable and a vip
 * level) on top of the base name and status. parseFromJson and appendToJson use the same four
 * snake_case keys. The parcel form writes the four ints after the base fields, and the Parcel
 * constructor reads them back in that order.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPointInfo extends BaseInfo {

    private int taskNum;
    private int earnedPoint;
    private int earnablePoint;
    private int vip;

    public UserPointInfo() {

    }

    public UserPointInfo(Parcel in) {
        super(in);
        taskNum = in.readInt();
        earnedPoint = in.readInt();
        earnablePoint = in.readInt();
        vip = in.readInt();
    }

    public UserPointInfo(String name) {
        super(name);
    }

    @Override
    public void appendToJson(JSONObject json) throws JSONException {
        json.put("task_num", taskNum);
        json.put("earned_point", earnedPoint);
        json.put("earnable_point", earnablePoint);
        json.put("vip", vip);
    }

    public void parseFromJson(JSONObject json) throws JSONException {
        // task_num, earned_point and earnable_point are required and throw JSONException when
        // absent or not numeric; only vip defaults, to 0. Fields assigned before a failure keep
        // their new values.
        taskNum = json.getInt("task_num");
        earnedPoint = json.getInt("earned_point");
        earnablePoint = json.getInt("earnable_point");
        vip = json.optInt("vip", 0);
    }

    public int getEarnedPoint() {
        return earnedPoint;
    }

    public int getVip() {
        return vip;
    }

    public boolean isVip() {
        // Any positive level counts: 2 gives true, while 0 or a negative value gives false.
        return vip > 0 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.taskNum);
        dest.writeInt(this.earnedPoint);
        dest.writeInt(this.earnablePoint);
        dest.writeInt(this.vip);
    }

    public static final Parcelable.Creator<UserPointInfo> CREATOR = new Creator<UserPointInfo>() {

        @Override
        public UserPointInfo createFromParcel(Parcel source) {
            return new UserPointInfo(source);
        }

        @Override
        public UserPointInfo[] newArray(int size) {
            return new UserPointInfo[size];
        }
    };
}
