/*
 * Carries one action request and its outcome between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. Booleans travel as
 * ints, 1 for true and 0 for false.
 */
package com.baidu.androidstore.appmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action for AppSilentActionService (see its ACTION_* codes) and, filled in, its result.
 * nextAction -1 means no action waits for the root request.
 */
public class AppActionInfo implements Parcelable {

    public int action;

    public int nextAction = -1;

    public String key;

    public String path;

    public String appName;

    public boolean success;

    public boolean silent;

    public String errorMessage;

    public AppActionInfo() {
    }

    /**
     * Package-private, so objects are built from a parcel only through CREATOR. A new field must
     * be added at the same position in both methods; otherwise every later field is read from the
     * wrong slot.
     */
    AppActionInfo(Parcel in) {
        action = in.readInt();
        nextAction = in.readInt();
        key = in.readString();
        path = in.readString();
        appName = in.readString();
        success = in.readInt() != 0;
        silent = in.readInt() != 0;
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(action);
        out.writeInt(nextAction);
        out.writeString(key);
        out.writeString(path);
        out.writeString(appName);
        out.writeInt(success ? 1 : 0);
        out.writeInt(silent ? 1 : 0);
        out.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppActionInfo> CREATOR = new Creator<AppActionInfo>() {
        @Override
        public AppActionInfo createFromParcel(Parcel in) {
            return new AppActionInfo(in);
        }

        @Override
        public AppActionInfo[] newArray(int size) {
            return new AppActionInfo[size];
        }
    };
}
