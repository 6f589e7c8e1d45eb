/*
 * Mutable page descriptor, with page counters, a link, icon, title, subtitle and an item list,
 * filled through setters and passed between components as a Parcelable. Only the eight scalar and
 * string fields go into the parcel, in the order total, pageIndex, totalPages, pageSize, title,
 * url, iconUrl, subtitle. items is therefore null on any unparcelled copy.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class YouOv implements Parcelable {
    private int pageIndex;
    private int pageSize;
    private int total;
    private int totalPages;
    private String url;
    private String iconUrl;
    private String title;
    private String subtitle;

    /**
     * Holds the very list setItems was given, without copying it, and is not parcelled.
     */
    private List<Object> items;

    public static final Parcelable.Creator<YouOv> CREATOR = new Creator<YouOv>() {
        @Override
        public YouOv createFromParcel(Parcel source) {
            return createItem(source);
        }

        public YouOv createItem(Parcel src) {
            return new YouOv(src);
        }

        @Override
        public YouOv[] newArray(int i) {
            return createArray(i);
        }

        public YouOv[] createArray(int i) {
            return new YouOv[i];
        }
    };

    public YouOv() {
    }

    public YouOv(Parcel src) {
        total = src.readInt();
        pageIndex = src.readInt();
        totalPages = src.readInt();
        pageSize = src.readInt();
        title = src.readString();
        url = src.readString();
        iconUrl = src.readString();
        subtitle = src.readString();
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor read for read. The total count comes first, not
        // pageIndex.
        dest.writeInt(total);
        dest.writeInt(pageIndex);
        dest.writeInt(totalPages);
        dest.writeInt(pageSize);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(iconUrl);
        dest.writeString(subtitle);
    }
}
