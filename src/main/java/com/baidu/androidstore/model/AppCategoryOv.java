/*
 * Carries one category between Android components as a Parcel. The Parcel constructor must read
 * the fields in the same order and with the same types that writeToParcel writes them: an int,
 * five strings, an int, then two strings. firstApp and secondApp are not part of that sequence.
 * Several fields (idString, type, num, firstPart, secondPart) have only setters here, but they
 * still travel in the Parcel.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app or game category of the category list, passed to the category screen as a Parcelable.
 * The description "a;b" is also kept split into its two parts.
 */
public class AppCategoryOv implements Parcelable {

    private int id;
    private String idString;
    private String name;
    private String iconUrl;
    private String type;
    private String description;
    private int num;
    private String firstPart;
    private String secondPart;
    private AppInfoOv firstApp;
    private AppInfoOv secondApp;

    /**
     * Android's Parcelable contract needs this static CREATOR. createFromParcel delegates to the
     * protected constructor.
     */
    public static final Creator<AppCategoryOv> CREATOR = new Creator<AppCategoryOv>() {
        @Override
        public AppCategoryOv createFromParcel(Parcel source) {
            return new AppCategoryOv(source);
        }

        @Override
        public AppCategoryOv[] newArray(int size) {
            return new AppCategoryOv[size];
        }
    };

    /**
     * Used by code that fills the object through setters. Every field starts at 0 or null.
     */
    public AppCategoryOv() {
    }

    /**
     * Reads must mirror writeToParcel one for one. If the order changes in only one place, values
     * land in the wrong fields or the int reads are misaligned.
     */
    protected AppCategoryOv(Parcel src) {
        id = src.readInt();
        idString = src.readString();
        name = src.readString();
        iconUrl = src.readString();
        type = src.readString();
        description = src.readString();
        num = src.readInt();
        firstPart = src.readString();
        secondPart = src.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or reordered here needs the same change in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(idString);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeInt(num);
        dest.writeString(firstPart);
        dest.writeString(secondPart);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdString(String idString) {
        this.idString = idString;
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
        this.iconUrl = iconUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setFirstPart(String firstPart) {
        this.firstPart = firstPart;
    }

    public void setSecondPart(String secondPart) {
        this.secondPart = secondPart;
    }

    public AppInfoOv getFirstApp() {
        return firstApp;
    }

    public AppInfoOv getSecondApp() {
        return secondApp;
    }
}
