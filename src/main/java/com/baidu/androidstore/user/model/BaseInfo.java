/*
 * Base type for user records that carry a name and a login status and can be written as JSON or an
 * Android parcel. Subclasses supply their fields through appendToJson, which toJson and toString
 * build on. They also extend writeToParcel and the Parcel constructor, adding their own fields
 * after the name and status written here.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInfo implements Parcelable {

    protected String name;
    protected UserLoginStatus state = UserLoginStatus.UNKNOWN;

    public BaseInfo() {

    }

    public BaseInfo(Parcel in) {
        this.name = in.readString();
        // The status travels as its enum ordinal, so reordering UserLoginStatus constants changes
        // what an existing parcel decodes to.
        this.state = UserLoginStatus.values()[in
                .readInt()];

    }

    public BaseInfo(String name) {
        this.name = name;
    }

    public UserLoginStatus getState() {
        return state;
    }

    public void setState(UserLoginStatus state) {
        this.state = state;
    }

    public void parseState(JSONObject json) {
        this.state = UserLoginStatus.parseLoginStatus(json);
    }

    public abstract void appendToJson(JSONObject json) throws JSONException;

    public boolean isStateValid() {
        return this.state.isLoggedIn();
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        appendToJson(json);
        return json;
    }

    @Override
    public String toString() {
        // If building the JSON throws, this falls back to the default Object string.
        try {
            return toJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.state.ordinal());
    }
}
