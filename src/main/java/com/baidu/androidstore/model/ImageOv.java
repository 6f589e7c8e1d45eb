/*
 * Image entry with size, text, ordering, selection state and a jump target, usable both as a
 * Parcelable and through Java serialization. The URL setters normalize through
 * DeviceUtils.normalizeUrl, except setRawThumbnailUrl, which keeps the value untouched. The parcel
 * constructor and writeToParcel handle all fifteen fields in one fixed order, with selected
 * carried as an int 1 or 0.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.utils.DeviceUtils;

import java.io.Serializable;

/**
 * 图片详情信息实体对象
 */
public class ImageOv implements Parcelable, Serializable {

    private int imageId;
    private String url;
    private String thumbnailUrl;
    private int width;
    private int height;
    private String altText;
    private String caption;

    private String label;
    private String source;
    /**
     * Starts at -1 until setIndex is called; the parcel carries the value as is, including -1.
     */
    private int index = -1;
    /**
     * Starts false and travels through the parcel as 1 or 0.
     */
    private boolean selected = false;
    private int jumpType;
    private String jumpTarget;
    private String jumpTitle;
    private String jumpExtra;

    public static final Creator<ImageOv> CREATOR =
            new Creator<ImageOv>() {

                public ImageOv createFromParcel(Parcel source) {
                    return createItem(source);
                }

                public ImageOv createItem(Parcel src) {
                    return new ImageOv(src);
                }

                @Override
                public ImageOv[] newArray(int size) {
                    return createArray(size);
                }

                public ImageOv[] createArray(int size) {
                    return new ImageOv[size];
                }
            };

    public ImageOv() {
    }

    public ImageOv(Parcel src) {
        imageId = src.readInt();
        url = src.readString();
        thumbnailUrl = src.readString();
        width = src.readInt();
        height = src.readInt();
        altText = src.readString();
        caption = src.readString();
        // The boolean is read back as int == 1, matching the 1/0 written by writeToParcel; any
        // other int reads as false.
        selected = src.readInt() == 1;
        label = src.readString();
        source = src.readString();
        index = src.readInt();
        jumpType = src.readInt();
        jumpTarget = src.readString();
        jumpTitle = src.readString();
        jumpExtra = src.readString();
    }

    public int getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // The stored url is the normalized form, so getUrl may not return the exact string passed
        // in.
        this.url = DeviceUtils.normalizeUrl(url);
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    /**
     * Normalizes like setUrl. setRawThumbnailUrl writes the same field without normalizing, so
     * whichever of the two runs last decides the stored value.
     */
    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = DeviceUtils.normalizeUrl(url);
    }

    /**
     * Stores the thumbnail URL exactly as given, with none of the normalization setThumbnailUrl
     * applies.
     */
    public void setRawThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAltText() {
        return altText;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Where a tap on the image's hint jumps (PageJumper's type, target, title and extra).
     */
    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public String getJumpTitle() {
        return jumpTitle;
    }

    public void setJumpTitle(String jumpTitle) {
        this.jumpTitle = jumpTitle;
    }

    public String getJumpExtra() {
        return jumpExtra;
    }

    public void setJumpExtra(String jumpExtra) {
        this.jumpExtra = jumpExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field: imageId, url,
        // thumbnailUrl, width, height, altText, caption, selected, label, source, index, then the
        // four jump fields. Inserting a field anywhere else shifts every later read.
        dest.writeInt(imageId);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(altText);
        dest.writeString(caption);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(label);
        dest.writeString(source);
        dest.writeInt(index);
        dest.writeInt(jumpType);
        dest.writeString(jumpTarget);
        dest.writeString(jumpTitle);
        dest.writeString(jumpExtra);
    }
}
