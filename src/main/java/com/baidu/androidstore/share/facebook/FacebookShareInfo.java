/*
 * A Parcelable holder for Facebook share fields: link, caption, image URL, message, text, share
 * type and an enabled flag. Callers fill it through setters. The controller reads isEnabled to
 * choose the app path, and getText and getShareType to build the post. writeToParcel and the
 * Parcel constructor must keep the same field order so the values survive being passed between
 * components.
 */
package com.baidu.androidstore.share.facebook;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookShareInfo implements Parcelable {

    /**
     * Parcelable requires a public static CREATOR, which the framework uses to rebuild instances.
     */
    public static final Parcelable.Creator<FacebookShareInfo> CREATOR = new Parcelable.Creator<FacebookShareInfo>() {
        @Override
        public FacebookShareInfo createFromParcel(Parcel source) {
            return new FacebookShareInfo(source);
        }

        @Override
        public FacebookShareInfo[] newArray(int size) {
            return new FacebookShareInfo[size];
        }
    };
    private String link;
    private String caption;
    private String imageUrl;
    private String message;
    private String text;
    /**
     * In FacebookShareController.postShare, 0 means post the text without the url.
     */
    private int shareType;
    /**
     * Gates whether the controller may hand the share to the installed app.
     */
    private boolean shareEnabled;

    public FacebookShareInfo() {

    }

    /**
     * The read order must match writeToParcel exactly: link, caption, imageUrl, shareType,
     * enabled, message, text. Changing the order on one side only shifts every later value.
     */
    FacebookShareInfo(Parcel source) {
        this.link = source.readString();
        this.caption = source.readString();
        this.imageUrl = source.readString();
        this.shareType = source.readInt();
        // Stored as an int, so any non-zero value reads back as true.
        this.shareEnabled = source.readInt() != 0;
        this.message = source.readString();
        this.text = source.readString();
    }

    public void setShareType(int type) {
        this.shareType = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEnabled(boolean enabled) {
        this.shareEnabled = enabled;
    }

    public boolean isEnabled() {
        return shareEnabled;
    }

    public String getMessage() {
        return message;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getShareType() {
        return shareType;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLink() {
        return link;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link);
        dest.writeString(this.caption);
        dest.writeString(this.imageUrl);
        dest.writeInt(shareType);
        // Parcel has no boolean writer here, so 1 means true and 0 means false.
        dest.writeInt(this.shareEnabled ? 1 : 0);
        dest.writeString(this.message);
        dest.writeString(this.text);
    }
}
