/*
 * Comment record that moves three ways: as an outgoing JSON body built by toJson, as incoming JSON
 * merged in by updateFromJson, and as a Parcelable. toJson writes a key only when its value passes
 * a per-field check. updateFromJson overwrites the user, time, content, score and icon fields and
 * leaves userType, resType, resId and title as they were. The parcel carries nine fields; resType
 * and iconUrl are not among them and read back as 0 and null.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInfoOv implements Parcelable {
    private String iconUrl;
    private String deviceId;
    private String uuid;
    private int userType;
    private int score;
    private long commentTime;
    private String userName;
    private String content;

    private int resType;
    private String resId;
    private String title;

    public static final Parcelable.Creator<CommentInfoOv> CREATOR = new Parcelable.Creator<CommentInfoOv>() {

        public CommentInfoOv createFromParcel(Parcel source) {
            return createItem(source);
        }

        public CommentInfoOv[] newArray(int size) {
            return createArray(size);
        }

        public CommentInfoOv createItem(Parcel src) {
            return new CommentInfoOv(src);
        }

        public CommentInfoOv[] createArray(int size) {
            return new CommentInfoOv[size];
        }

    };

    public CommentInfoOv() {
        // nothing to do
    }

    /**
     * Reads in exactly the order writeToParcel writes: userType, title, resId, userName, deviceId,
     * uuid, commentTime, content, score. Reordering either side shifts every later field.
     */
    public CommentInfoOv(Parcel src) {
        userType = src.readInt();
        title = src.readString();
        resId = src.readString();
        userName = src.readString();
        deviceId = src.readString();
        uuid = src.readString();
        commentTime = src.readLong();
        content = src.readString();
        score = src.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userType);
        dest.writeString(title);
        dest.writeString(resId);
        dest.writeString(userName);
        dest.writeString(deviceId);
        dest.writeString(uuid);
        dest.writeLong(commentTime);
        dest.writeString(content);
        dest.writeInt(score);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        int userType = getUserType();
        // userType is sent for any value from 0 up, so a fresh object still sends userType 0.
        // Score and commentTime below are sent only when positive.
        if (userType >= 0) {
            jsonObject.put("userType", userType);

        }
        int score = getScore();
        if (score > 0) {
            jsonObject.put("score", score);

        }
        long commentTime = getCommentTime();
        if (commentTime > 0) {
            jsonObject.put("commentTime", commentTime);

        }
        String content = getContent();
        // TextUtils.isEmpty treats null and "" alike, so neither an unset nor an empty string
        // produces a key, here or in the string checks below.
        if (!TextUtils.isEmpty(content)) {
            jsonObject.put("content", content);

        }
        int resType = getResType();
        // Like userType, resType is included from 0 upward, so the default 0 is always sent and
        // also takes the docId branch below whenever resId is set.
        if (resType >= 0) {
            jsonObject.put("resType", resType);

        }
        // resType 0: the resId is also sent as docId
        if (getResType() == 0) {
            String docId = getResId();
            if (!TextUtils.isEmpty(docId)) {
                jsonObject.put("docId", docId);
            }
        }
        // resId is written under its own key in every case. With resType 0 and resId "42", the
        // body holds both docId "42" and resId "42".
        String resId = getResId();
        if (!TextUtils.isEmpty(resId)) {
            jsonObject.put("resId", resId);

        }
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            jsonObject.put("title", title);

        }
        String deviceId = getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            jsonObject.put("deviceId", deviceId);

        }
        String uuid = getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            jsonObject.put("uuid", uuid);
        }

        String userName = getUserName();
        if (!TextUtils.isEmpty(userName)) {
            jsonObject.put("userName", userName);

        }

        return jsonObject;
    }

    public void updateFromJson(JSONObject jsonObject) {
        // For a missing key optString gives "" rather than null, so trim does not throw for an
        // absent name or content. The other keys fall back to "" or 0 in the same way.
        setUserName(jsonObject.optString("userName").trim());
        setDeviceId(jsonObject.optString("deviceId"));
        setUuid(jsonObject.optString("uuid"));
        setCommentTime(jsonObject.optLong("commentTime"));
        setContent(jsonObject.optString("content").trim());
        setScore(jsonObject.optInt("score"));
        // The icon key is normalized before storage; setIconUrl itself stores whatever it is
        // given.
        setIconUrl(DeviceUtils.normalizeUrl(jsonObject.optString("icon")));
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
