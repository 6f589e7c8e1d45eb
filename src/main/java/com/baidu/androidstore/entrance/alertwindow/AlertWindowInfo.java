/*
 * Holds one alert entry parsed from a JSON object and carries it between components as a
 * Parcelable. fromJson requires resource_id and type, normalizes the icon and image URLs, and for
 * type 1 also parses an AppInfoOv from the same object. writeToParcel and the Parcel constructor
 * must keep their fields in the same order.
 */
package com.baidu.androidstore.entrance.alertwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

public class AlertWindowInfo implements Parcelable {

    /** 资源id */
    final String resourceId;
    /** 提示窗口类型 */
    final int type;
    String params;
    String name;
    String desc;

    /** 图标 */
    String icon;

    /** 背景图 */
    String image;

    /** 优先级 */
    int rank;

    /**
     * Filled only for type 1. writeToParcel casts it to Parcelable, so it must stay null or
     * Parcelable.
     */
    Object appInfo;

    private AlertWindowInfo(String id, int windowType) {
        this.resourceId = id;
        this.type = windowType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with appInfo; adding a
     * field means changing both methods.
     */
    AlertWindowInfo(Parcel in) {
        resourceId = in.readString();
        type = in.readInt();
        params = in.readString();
        name = in.readString();
        desc = in.readString();
        icon = in.readString();
        image = in.readString();
        rank = in.readInt();
        // Uses this class's loader so the nested AppInfoOv can be recreated.
        appInfo = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Throws IllegalArgumentException when resource_id or type is missing, and otherwise always
     * returns a new instance. Icon and img are passed through DeviceUtils.normalizeUrl only when
     * non-empty, so an empty URL stays empty.
     */
    public static final AlertWindowInfo fromJson(JsonObject json) {
        if (!json.hasKey("resource_id")) {
            throw new IllegalArgumentException("json 中缺resouce_id 字段");
        }
        if (!json.hasKey("type")) {
            throw new IllegalArgumentException("json 中缺type 字段");
        }
        final String id = json.getStringValue("resource_id");
        final int type = json.getIntValue("type");
        AlertWindowInfo info = new AlertWindowInfo(id, type);
        info.params = json.getStringValue("params");
        info.desc = json.getStringValue("desc");
        String icon = json.getStringValue("icon");
        if (!TextUtils.isEmpty(icon)) {
            icon = DeviceUtils.normalizeUrl(icon);
        }
        String image = json.getStringValue("img");
        if (!TextUtils.isEmpty(image)) {
            image = DeviceUtils.normalizeUrl(image);
        }
        info.image = image;
        info.name = json.getStringValue("name");
        info.icon = icon;
        info.rank = json.getIntValue("rank");
        switch (type) {
            case 1:
                info.appInfo = AppInfoOv.fromParser(json);
                break;
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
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

    public static final Parcelable.Creator<AlertWindowInfo> CREATOR = new Parcelable.Creator<AlertWindowInfo>() {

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
