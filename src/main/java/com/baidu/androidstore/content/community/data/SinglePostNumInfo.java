/*
 * Holds one forum's summary (id, name, post count, picture flag, image URL and posting permission)
 * and moves it between a server JSON object and an Android Parcel. fromJson and toJson use the
 * same keys, and CREATOR reads the fields in the order writeToParcel writes them, after status and
 * message.
 */
package com.baidu.androidstore.content.community.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePostNumInfo extends BaseCommunityInfo {
    int forumId;
    String forumName;
    int postCount;
    boolean picFlag;
    String imageUrl;
    /**
     * Defaults to 1, so a freshly built instance allows posting.
     */
    int canPost = 1;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // fid and fname are required and throw JSONException when missing; the rest fall back to
        // 0, except canpost, which falls back to 1 so an absent key keeps posting allowed.
        forumId = jsonObject.getInt("fid");
        forumName = jsonObject.getString("fname");
        postCount = jsonObject.optInt("fposts");
        picFlag = jsonObject.optInt("ispic") == 1;
        imageUrl = jsonObject.optString("img");
        canPost = jsonObject.optInt("canpost", 1);
    }
    
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("fid", forumId);
        jsonObject.put("fname", forumName);
        jsonObject.put("fposts", postCount);
        jsonObject.put("ispic", picFlag ? 1 : 0);
        jsonObject.put("img", imageUrl);
        jsonObject.put("canpost", canPost);
    }

    public int getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public int getPostCount() {
        return postCount;
    }

    public boolean isPictureForum() {
        return picFlag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isPostAllowed() {
        return canPost == 1;
    }
    
    public static final Parcelable.Creator<SinglePostNumInfo> CREATOR = new Parcelable.Creator<SinglePostNumInfo>() {

        @Override
        public SinglePostNumInfo createFromParcel(Parcel p) {
            // Status and message are read first to match super.writeToParcel, and the remaining
            // reads must mirror writeToParcel's order.
            SinglePostNumInfo info = new SinglePostNumInfo();
            info.status = p.readInt();
            info.message = p.readString();
            info.forumId = p.readInt();
            info.forumName = p.readString();
            info.postCount = p.readInt();
            info.picFlag = p.readInt() == 1;
            info.imageUrl = p.readString();
            info.canPost = p.readInt();
            return info;
        }

        @Override
        public SinglePostNumInfo[] newArray(int size) {
            return new SinglePostNumInfo[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(forumId);
        dest.writeString(forumName);
        dest.writeInt(postCount);
        // picFlag travels as 1 or 0, but canPost is written raw, so a value such as 2 survives the
        // round trip and still makes isPostAllowed false.
        dest.writeInt(picFlag ? 1 : 0);
        dest.writeString(imageUrl);
        dest.writeInt(canPost);
    }
}
