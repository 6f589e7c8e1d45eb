/*
 * Holds one banner entry: what kind of target it opens (type plus params), its display text and
 * images, and for some types a parsed payload in data. fromJson and fromParser read different keys
 * for the same fields and fill different subsets of them. Instances are passed between components
 * as Parcelables. isValid asks IntentValidator whether the type and params can be opened.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class BannerInfoOv implements Parcelable {
    private String serial;
    private int type;
    private String name = "";
    private String iconUrl;
    private Object data;
    private String params;
    private String startTime;
    private String endTime;
    private String desc;
    private int sortOrder;
    private boolean isParent;
    /**
     * Defaults to 3000 and no code shown here changes it.
     */
    private int duration = 3000;
    /**
     * Starts at 0. fromParser passes -1 as the fallback for "last_update".
     */
    private long lastUpdate = 0;
    private String subscript;
    private String picUrl;

    public static boolean isValid(BannerInfoOv info) {
        if (info == null) {
            return true;
        }

        // The decision rests only on the type and params pair, so a banner whose params do not
        // match its type fails here.
        return IntentValidator.canJumpByType(info.getType(), info.getParams());
    }

    public static BannerInfoOv fromJson(JSONObject data) {
        BannerInfoOv ov = new BannerInfoOv();
        // The type is read first because it decides how the nested "data" object is parsed.
        int type = data.optInt("type");

        switch (type) {
        // Type 14 parses the payload with Ringtone.fromJson and type 15 with
        // ArtistInfoOv.fromJson. Any other type leaves data null.
        case 14:
            ov.data = Ringtone.fromJson(data.optJSONObject("data"));
            break;

        case 15:
            ov.data = ArtistInfoOv.fromJson(data.optJSONObject("data"));
            break;

        default:
        }

        // setIconUrl normalizes the URL. This source takes the icon from "icon" and the serial
        // from "resource_id", whereas fromParser uses "img" and "serial".
        ov.setIconUrl(data.optString("icon"));
        ov.setType(type);
        ov.setSerial(data.optString("resource_id"));
        ov.setParams(data.optString("params"));
        ov.setName(data.optString("name"));
        ov.setDesc(data.optString("desc"));

        return ov;
    }

    public static BannerInfoOv fromParser(JsonObject object) {
        BannerInfoOv ov = new BannerInfoOv();

        // This path never sets data or picUrl, and it fills the start time, end time, parent flag,
        // last update and subscript that fromJson leaves at their defaults.
        ov.setSerial(object.getStringValue("serial"));
        ov.setType(object.getIntValue("type"));
        ov.setIconUrl(object.getStringValue("img"));
        ov.setName(object.getStringValue("name"));
        ov.setParams(object.getStringValue("params"));
        ov.setStartTime(object.getStringValue("starttime"));
        ov.setEndTime(object.getStringValue("endtime"));
        ov.setDesc(object.getStringValue("desc"));
        ov.setParent(object.getBoolean("is_parent"));
        ov.setLastUpdate(object.getLong("last_update", -1));
        ov.setSubscript(object.getStringValue("subscript"));

        return ov;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = DeviceUtils.normalizeUrl(iconUrl);
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setLastUpdate(long time) {
        this.lastUpdate = time;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = DeviceUtils.normalizeUrl(picUrl);
    }

    public Object getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the BannerInfoOv(Parcel) constructor read for read. data,
        // subscript and duration are not written, so a copy read back has data and subscript null
        // and duration 3000.
        dest.writeString(serial);
        dest.writeInt(type);
        dest.writeInt(sortOrder);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(picUrl);
        dest.writeString(params);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(desc);
        dest.writeInt(isParent ? 1 : 0);
        dest.writeLong(lastUpdate);
    }

    public BannerInfoOv(Parcel source) {
        serial = source.readString();
        type = source.readInt();
        sortOrder = source.readInt();
        name = source.readString();
        iconUrl = source.readString();
        picUrl = source.readString();
        params = source.readString();
        startTime = source.readString();
        endTime = source.readString();
        desc = source.readString();
        // Any nonzero int reads back as true, matching the 1 or 0 written for isParent.
        isParent = source.readInt() == 0 ? false : true;
        lastUpdate = source.readLong();
    }

    public BannerInfoOv() {
    }

    public static final Creator<BannerInfoOv> CREATOR = new Creator<BannerInfoOv>() {

        @Override
        public BannerInfoOv createFromParcel(Parcel source) {
            return createBannerInfo(source);
        }

        // Delegates to the Parcel constructor, so createFromParcel and this helper always build
        // instances the same way.
        public BannerInfoOv createBannerInfo(Parcel source) {
            return new BannerInfoOv(source);
        }

        @Override
        public BannerInfoOv[] newArray(int size) {
            return createBannerInfoArray(size);
        }

        public BannerInfoOv[] createBannerInfoArray(int size) {
            return new BannerInfoOv[size];
        }

    };

}
