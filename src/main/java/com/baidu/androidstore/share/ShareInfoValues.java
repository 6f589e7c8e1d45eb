/*
 * Holds the content of one share: a Facebook part, a Twitter part, a title and an app icon string.
 * It can be built empty and filled through setters, copied from another instance, parsed from a
 * JSON share description, or passed between components as a Parcelable. When it is parcelled,
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.baidu.androidstore.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.share.facebook.FacebookShareInfo;
import com.baidu.androidstore.share.twitter.TwitterShareInfo;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import org.json.JSONObject;

/**
 * What one share sends: the Facebook part, the Twitter part (whose message most targets send),
 * the share title and the app icon. Built by ShareInfoBuilder or parsed from a server's
 * "share_info" object.
 */
public class ShareInfoValues implements Parcelable {

    /**
     * Rebuilds the object from a Parcel, for example when an activity reads it back as an intent
     * extra.
     */
    public static final Parcelable.Creator<ShareInfoValues> CREATOR = new Parcelable.Creator<ShareInfoValues>() {
        @Override
        public ShareInfoValues createFromParcel(Parcel source) {
            return new ShareInfoValues(source);
        }

        @Override
        public ShareInfoValues[] newArray(int size) {
            return new ShareInfoValues[size];
        }
    };

    private FacebookShareInfo facebookShareInfo;
    private TwitterShareInfo twitterShareInfo;
    private String shareTitle;
    private String appIcon;

    public ShareInfoValues() {
    }

    /**
     * Copies references only, so both objects share the same Facebook and Twitter info instances,
     * and a change to one part shows through both.
     */
    public ShareInfoValues(ShareInfoValues other) {
        this.facebookShareInfo = other.facebookShareInfo;
        this.twitterShareInfo = other.twitterShareInfo;
        this.shareTitle = other.shareTitle;
        this.appIcon = other.appIcon;
    }

    /**
     * Reads in the order writeToParcel writes: Facebook part, Twitter part, title, icon. Changing
     * one order without the other mixes up the fields. Each part is read with its own class's
     * loader so its Parcelable class can be found.
     */
    ShareInfoValues(Parcel source) {
        this.facebookShareInfo = source.readParcelable(FacebookShareInfo.class.getClassLoader());
        this.twitterShareInfo = source.readParcelable(TwitterShareInfo.class.getClassLoader());
        this.shareTitle = source.readString();
        this.appIcon = source.readString();
    }

    /**
     * Reads {"title", "icon", "facebook": {"share_type", "message", "image", "link", "caption",
     * "text"}, "twitter": {"message", "link"}}. Returns null for a null object.
     */
    public static ShareInfoValues parseShareInfo(JsonObject json) {
        if (json == null) {
            return null;
        }
        ShareInfoValues values = new ShareInfoValues();
        values.shareTitle = json.getStringValue("title");
        values.appIcon = json.getStringValue("icon");
        JsonObject fb = json.getObjectValue("facebook");
        // Both parts are created even when their key is missing, so the result never holds a null
        // part. A missing part only leaves its fields unset.
        FacebookShareInfo facebook = new FacebookShareInfo();
        if (fb != null) {
            facebook.setShareType(fb.getIntValue("share_type"));
            facebook.setMessage(fb.getStringValue("message"));
            facebook.setImageUrl(fb.getStringValue("image"));
            facebook.setLink(fb.getStringValue("link"));
            facebook.setCaption(fb.getStringValue("caption"));
            facebook.setText(fb.getStringValue("text"));
        }
        values.facebookShareInfo = facebook;
        JsonObject tw = json.getObjectValue("twitter");
        TwitterShareInfo twitter = new TwitterShareInfo();
        if (tw != null) {
            twitter.setMessage(tw.getStringValue("message"));
            twitter.setLink(tw.getStringValue("link"));
        }
        values.twitterShareInfo = twitter;
        return values;
    }

    /** parseShareInfo for an org.json object (model.ActivityOv). */
    public static ShareInfoValues fromJsonObject(JSONObject json) {
        try {
            // The org.json object is turned back into text and parsed again with the other JSON
            // library. A null input or a parse failure returns null.
            return json == null ? null : parseShareInfo(JsonHelper.parseJsonObject(json.toString()));
        } catch (JsonException e) {
            return null;
        }
    }

    public FacebookShareInfo getFacebookShareInfo() {
        return facebookShareInfo;
    }

    public void setFacebookShareInfo(FacebookShareInfo facebookShareInfo) {
        this.facebookShareInfo = facebookShareInfo;
    }

    public TwitterShareInfo getTwitterShareInfo() {
        return twitterShareInfo;
    }

    public void setTwitterShareInfo(TwitterShareInfo twitterShareInfo) {
        this.twitterShareInfo = twitterShareInfo;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null parts are allowed: writeParcelable writes a null marker, and readParcelable then
        // gives null back.
        dest.writeParcelable(facebookShareInfo, flags);
        dest.writeParcelable(twitterShareInfo, flags);
        dest.writeString(shareTitle);
        dest.writeString(appIcon);
    }
}
