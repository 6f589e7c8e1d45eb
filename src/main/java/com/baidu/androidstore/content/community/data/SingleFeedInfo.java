/*
 * Holds one community feed entry and moves it between three forms: fromJson fills the fields from
 * a server JSON object, toJson writes them back under the same keys, and the Parcelable pair
 * (CREATOR and writeToParcel) copies them through an Android Parcel. Integer flags such as
 * show_flag, ispic, auth, vip and moderator become booleans only when they equal 1, and they are
 * written back as 1 or 0. Picture data lives in three parallel lists of display URLs, source URLs
 * and type codes, which fromJson, setImages and the parcel code each rebuild together. The setters
 * let a caller assemble an entry locally, for example from picked images, before it is serialized.
 */
package com.baidu.androidstore.content.community.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.content.community.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleFeedInfo extends BaseCommunityInfo {
    private static final String TAG = SingleFeedInfo.class.getSimpleName();
    
    int feedId;
    int threadId;
    String userName;
    String avatarUrl;
    long publishTime;
    String message2;
    int reputation;
    int replies;
    int unlike;
    boolean showFlag;
    int picNum;
    List<String> picSrcUrls;
    int innerRep;
    int innerUnlike;
    List<Integer> picTypes;
    boolean isPic;
    boolean authorized;
    boolean vip;
    boolean moderator;
    List<String> picUrls;
    int commentCount;
    

    public void fromJson(JSONObject jsonObject) throws JSONException {
        int id = jsonObject.optInt("fid");
        // optInt yields 0 for a missing fid, so only a positive id overwrites feedId, and an id
        // given earlier through setFeedId survives a payload whose fid is absent or 0.
        if (id > 0) {
            feedId = id;
        }
        // tid, username, dateline, message, reputation, unlike and replies are read with get
        // methods, so a missing key throws JSONException; fields assigned before the failing key
        // keep their new values.
        threadId = jsonObject.getInt("tid");
        userName = jsonObject.getString("username");
        // dateline is given in seconds, kept in milliseconds
        publishTime = jsonObject.getLong("dateline") * 1000;
        message2 = jsonObject.getString("message");
        reputation = jsonObject.getInt("reputation");
        unlike = jsonObject.getInt("unlike");
        replies = jsonObject.getInt("replies");
        // A missing flag key reads as 0 and so as false; any value other than 1, such as 2, is
        // also false.
        showFlag = jsonObject.optInt("show_flag") == 1;
        picNum = jsonObject.optInt("picnum");
        innerRep = jsonObject.optInt("irep");
        innerUnlike = jsonObject.optInt("iunlike");
        isPic = jsonObject.optInt("ispic") == 1;
        authorized = jsonObject.optInt("auth") == 1;
        vip = jsonObject.optInt("vip") == 1;
        moderator = jsonObject.optInt("moderator") == 1;
        // parseStringList turns a missing piclist or picsrclist into an empty list, so both lists
        // are non-null after a successful parse.
        picUrls = parseStringList(jsonObject.optJSONArray("piclist"));
        picSrcUrls = parseStringList(jsonObject.optJSONArray("picsrclist"));
        picTypes = new ArrayList<Integer>();
        JSONArray picTypesJsonArr = jsonObject.optJSONArray("pictype");
        // A missing pictype array leaves picTypes empty, and a non-numeric element makes getInt
        // throw.
        if (picTypesJsonArr != null && picTypesJsonArr.length() > 0) {
            int length = picTypesJsonArr.length();
            for(int i = 0; i < length; i++) {
                picTypes.add(picTypesJsonArr.getInt(i));
            }
        }
        avatarUrl = jsonObject.optString("avatar");
        commentCount = jsonObject.optInt("icomment");
    }
    
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("fid", feedId);
        jsonObject.put("tid", threadId);
        jsonObject.put("username", userName);
        // Integer division turns milliseconds back into seconds: 1400000000123 becomes 1400000000,
        // so a sub-second part set through setPublishTime is lost.
        jsonObject.put("dateline", publishTime / 1000);
        jsonObject.put("message", message2);
        jsonObject.put("reputation", reputation);
        jsonObject.put("unlike", unlike);
        jsonObject.put("replies", replies);
        jsonObject.put("show_flag", showFlag ? 1 : 0);
        // picNum is written as stored and is not recomputed from the size of the picture lists.
        jsonObject.put("picnum", picNum);
        jsonObject.put("irep", innerRep);
        jsonObject.put("iunlike", innerUnlike);
        jsonObject.put("ispic", isPic ? 1 : 0);
        jsonObject.put("auth", authorized ? 1 : 0);
        jsonObject.put("moderator", moderator ? 1 : 0);
        jsonObject.put("vip", vip ? 1 : 0);
        jsonObject.put("piclist", toJsonArray(picUrls));
        jsonObject.put("picsrclist", toJsonArray(picSrcUrls));
        // A null or empty picTypes still produces an empty pictype array rather than leaving the
        // key out.
        JSONArray picTypesJsonArray = new JSONArray();
        if (picTypes != null && picTypes.size() > 0) {
            for (int i : picTypes) {
                picTypesJsonArray.put(i);
            }
        }
        jsonObject.put("pictype", picTypesJsonArray);
        jsonObject.put("avatar", avatarUrl);
        jsonObject.put("icomment", commentCount);
    }
    
    /**
     * Returns an empty array for a null or empty list, which keeps piclist and picsrclist present
     * in toJson output.
     */
    public JSONArray toJsonArray(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            for (String item : list) {
                jsonArray.put(item);
            }
        }
        return jsonArray;
    }
    
    /**
     * Copies the array element by element with getString and returns a fresh empty list for a null
     * or empty array, so callers never receive null.
     */
    public List<String> parseStringList(JSONArray jsonArray) throws JSONException {
        List<String> result = new ArrayList<String>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String item = jsonArray.getString(i);
                result.add(item);
            }
        }
        return result;
    }
    


    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }


    public void setInnerRep(int innerRep) {
        this.innerRep = innerRep;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }


    public void setVip(boolean vip) {
        this.vip = vip;
    }


    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }


    public void setInnerUnlike(int innerUnlike) {
        this.innerUnlike = innerUnlike;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public void setReputation(int reputation) {
        this.reputation = reputation;
    }


    public void setMessage2(String message2) {
        this.message2 = message2;
    }


    public void setReplies(int replies) {
        this.replies = replies;
    }


    public void setUnlike(int unlike) {
        this.unlike = unlike;
    }


    /**
     * A null or empty list leaves the current picture lists untouched; otherwise all three are
     * replaced together, so index i refers to the same image in each. The file path goes into both
     * URL lists, and the type is 1 for a GIF and 0 otherwise; picNum and isPic are not changed.
     */
    public void setImages(List<ImageInfo> images) {
        if (images != null && images.size() != 0) {
            picSrcUrls = new ArrayList<String>();
            picUrls = new ArrayList<String>();
            picTypes = new ArrayList<Integer>();
            for (ImageInfo info : images) {
                picUrls.add(info.getFilePath());
                picSrcUrls.add(info.getFilePath());
                picTypes.add(info.getGif() ? 1 : 0);
            }
        }
    }


    public int getInnerRep() {
        return innerRep;
    }


    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }



    /**
     * True only when innerRep is exactly 1, while getInnerRep returns the raw value.
     */
    public boolean hasInnerRep() {
        return innerRep == 1;
    }
    
    /**
     * True only for a count of exactly 1, so a count of 2 reads as false.
     */
    public boolean hasComment() {
        return commentCount == 1;
    }
    
    public boolean isInnerUnlike() {
        return innerUnlike == 1;
    }

    public int getInnerUnlike() {
        return innerUnlike;
    }
    
    public boolean isAuthorized() {
        return authorized;
    }


    public boolean isVip() {
        return vip;
    }

    public boolean isModerator() {
        return moderator;
    }


    public boolean hasPic() {
        return isPic;
    }


    public String getUserName() {
        return userName;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }


    public long getPublishTime() {
        return publishTime;
    }


    public String getMessage2() {
        return message2;
    }


    public List<String> getPicSrcUrls() {
        return picSrcUrls;
    }


    public List<String> getPicUrls() {
        return picUrls;
    }


    public int getReputation() {
        return reputation;
    }


    public int getReplies() {
        return replies;
    }


    public int getUnlike() {
        return unlike;
    }


    public int getThreadId() {
        return threadId;
    }


    public boolean isShowFlag() {
        return showFlag;
    }


    public List<Integer> getPicTypes() {
        return picTypes;
    }


    /**
     * Rebuilds an entry by reading in exactly the order writeToParcel writes: status and message
     * first, then this class's fields. Reordering either side shifts every later read.
     */
    public static final Parcelable.Creator<SingleFeedInfo> CREATOR = new Parcelable.Creator<SingleFeedInfo>() {

        @Override
        public SingleFeedInfo createFromParcel(Parcel p) {
            SingleFeedInfo info = new SingleFeedInfo();
            info.status = p.readInt();
            info.message = p.readString();
            info.feedId = p.readInt();
            info.threadId = p.readInt();
            info.userName = p.readString();
            info.avatarUrl = p.readString();
            info.publishTime = p.readLong();
            info.message2 = p.readString();
            info.reputation = p.readInt();
            info.replies = p.readInt();
            info.unlike = p.readInt();
            info.showFlag = p.readInt() == 1;
            info.picNum = p.readInt();
            // Each list is created before readStringList or readList is called, because those
            // methods fill an existing list rather than returning a new one.
            info.picSrcUrls = new ArrayList<String>();
            p.readStringList(info.picSrcUrls);
            info.innerRep = p.readInt();
            info.innerUnlike = p.readInt();
            info.picTypes = new ArrayList<Integer>();
            // Integer's class loader lets readList restore the boxed type codes that writeList
            // wrote.
            p.readList(info.picTypes, Integer.class.getClassLoader());
            info.isPic = p.readInt() == 1;
            info.authorized = p.readInt() == 1;
            info.moderator = p.readInt() == 1;
            info.vip = p.readInt() == 1;
            info.picUrls = new ArrayList<String>();
            p.readStringList(info.picUrls);
            info.commentCount = p.readInt();
            return info;
        }

        @Override
        public SingleFeedInfo[] newArray(int size) {
            return new SingleFeedInfo[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data has to come first because CREATOR reads status and message before
        // feedId.
        super.writeToParcel(dest, flags);
        dest.writeInt(feedId);
        dest.writeInt(threadId);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeLong(publishTime);
        dest.writeString(message2);
        dest.writeInt(reputation);
        dest.writeInt(replies);
        dest.writeInt(unlike);
        // Booleans travel as 1 or 0 ints, and CREATOR maps them back by comparing with 1.
        dest.writeInt(showFlag ? 1 : 0);
        dest.writeInt(picNum);
        dest.writeStringList(picSrcUrls);
        dest.writeInt(innerRep);
        dest.writeInt(innerUnlike);
        dest.writeList(picTypes);
        dest.writeInt(isPic ? 1 : 0);
        dest.writeInt(authorized ? 1 : 0);
        dest.writeInt(moderator ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
        dest.writeStringList(picUrls);
        dest.writeInt(commentCount);
    }
}
