/*
 * Holds a sign-in result: points, a status value, and a sign-in count and code parsed from the
 * server. Only points and status are written back to JSON. The parcel form carries points, status
 * and signInTimes after the base fields, in the order the Parcel constructor reads them.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignInInfo extends BaseInfo {

    private int points;
    private int status;

    /**
     * Both start at -1, and parseFromJson falls back to -1 when their keys are missing, so -1
     * stands for no value.
     */
    private int signInTimes = -1;
    private int signInCode = -1;


    public UserSignInInfo() {

    }

    public UserSignInInfo(Parcel in) {
        super(in);
        points = in.readInt();
        status = in.readInt();
        signInTimes = in.readInt();
    }

    public UserSignInInfo(String name) {
        super(name);
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void appendToJson(JSONObject json) throws JSONException {
        json.put("points", points);
        json.put("status", status);
    }

    public void parseFromJson(JSONObject json) throws JSONException {
        // points is required and throws JSONException if missing or not numeric; status defaults
        // to 0. A failure on points leaves all four fields as they were.
        points = json.getInt("points");
        status = json.optInt("status");
        signInTimes = json.optInt("sign_in_times", -1);
        signInCode = json.optInt("sign_in_code", -1);
    }

    public int getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.points);
        dest.writeInt(this.status);
        dest.writeInt(this.signInTimes);
    }

    public static final Parcelable.Creator<UserSignInInfo> CREATOR = new Creator<UserSignInInfo>() {

        @Override
        public UserSignInInfo createFromParcel(Parcel source) {
            return new UserSignInInfo(source);
        }

        @Override
        public UserSignInInfo[] newArray(int size) {
            return new UserSignInInfo[size];
        }
    };
}
