/*
 * Holds one strategy card built from a JSON object by parseFrom, which also derives the card type
 * from the accessory type and rewrites the share links. The card can travel through a Parcel; the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. isValidCard uses
 * the parsed share info and accessory type to decide whether a card is accepted.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class StrategyBaseCardOv extends CardItem implements Parcelable {

    private String content;
    private String author;
    /**
     * Starts as a fixed non-empty string set in the constructor and is replaced only when the JSON
     * carries a non-empty package array, whose names are joined with '#'.
     */
    public String packageName;
    private String imageUrl;
    private String title2;
    private String createTime;
    private String preface;
    private String source;
    private String time;
    private String lang;
    private String srcIcon;
    private String pageNum;
    private String accessoryId;
    private int accessoryType;
    private int voteCount;
    private int readCount;
    private int commentCount;
    private String fromText;
    private String ext2;

    private ShareInfoValues shareInfo;
    private boolean allShow;

    public StrategyBaseCardOv() {
        packageName = "pakckagedefault";
    }

    public static final Parcelable.Creator<StrategyBaseCardOv> CREATOR = new Parcelable.Creator<StrategyBaseCardOv>() {
        @Override
        public StrategyBaseCardOv createFromParcel(Parcel source) {
            return new StrategyBaseCardOv(source);
        }

        @Override
        public StrategyBaseCardOv[] newArray(int size) {
            return new StrategyBaseCardOv[size];
        }
    };

    /**
     * Reads must mirror writeToParcel field for field and type for type; swapping two reads shifts
     * every later value. The share info is read with its own class loader so the nested Parcelable
     * can be rebuilt.
     */
    StrategyBaseCardOv(Parcel p) {
        cardType = p.readInt();
        readCount = p.readInt();
        voteCount = p.readInt();
        title2 = p.readString();
        imageUrl = p.readString();
        author = p.readString();
        source = p.readString();
        createTime = p.readString();
        preface = p.readString();
        time = p.readString();
        lang = p.readString();
        pageNum = p.readString();
        accessoryId = p.readString();
        srcIcon = p.readString();
        fromText = p.readString();
        packageName = p.readString();
        commentCount = p.readInt();
        ext2 = p.readString();
        shareInfo = p.readParcelable(ShareInfoValues.class.getClassLoader());
        allShow = p.readInt() != 0;
    }

    private void setImageUrl(String url) {
        // Null or empty URLs are stored unchanged, so normalizeUrl only ever sees a non-empty
        // string.
        this.imageUrl = TextUtils.isEmpty(url) ? url : DeviceUtils.normalizeUrl(url);
    }

    /**
     * A card passes only when it exists, has parsed share info, and either has its allshow flag
     * set or an accessory type of 2.
     */
    public static boolean isValidCard(StrategyBaseCardOv card) {
        if (card == null) {
            return false;
        }
        if (card.getShareInfo() == null) {
            return false;
        }
        return card.isAllShow() || card.getAccessoryType() == 2;
    }

    /**
     * Overwrites the card type read from the type key. Accessory types 1, 2 and 3 each map to a
     * fixed card type, and any other value throws, which aborts parseFrom before share info is
     * read.
     */
    private void applyAccessoryType() throws JsonException {
        switch (this.accessoryType) {
            case 1:
                cardType = 10541;
                break;
            case 2:
                cardType = 10542;
                break;
            case 3:
                cardType = 10543;
                break;
            default:
                throw new JsonException(
                        "cannot translate accessoryType=" + this.accessoryType);
        }
    }

    public int getAccessoryType() {
        return accessoryType;
    }

    @Override
    public boolean isParsable(Context context, JsonObject obj) throws JsonException {
        // The superclass check runs first but its result is ignored; parse failures surface as a
        // JsonException rather than a false return.
        super.isParsable(context, obj);
        parseFrom(obj);
        return true;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public void parseFrom(JsonObject json) throws JsonException {
        // Provisional: applyAccessoryType replaces this value later in the same call.
        cardType = json.getIntValue("type");
        setImageUrl(json.getStringValue("img"));
        author = json.getStringValue("author");
        source = json.getStringValue("src");
        title2 = json.getStringValue("title");
        createTime = json.getStringValue("create_time");

        preface = json.getStringValue("preface");
        time = json.getStringValue("time");
        lang = json.getStringValue("lang");
        pageNum = json.getStringValue("page_num");
        voteCount = json.getIntValue("vote_count");
        readCount = json.getIntValue("read_count");
        content = json.getStringValue("content");
        // The only mandatory key here; if it is absent, the call throws before the remaining
        // fields are set.
        accessoryType = json.getIntOrThrow("accessory_type");
        accessoryId = json.getStringValue("accessoryid");
        srcIcon = json.getStringValue("src_icon");
        fromText = json.getStringValue("from_text");
        // Defaults to an empty string rather than null when the key is missing.
        ext2 = json.getString("ext2", "");

        // Example: ["a", "b", "c"] becomes "a#b#c"; the first flag puts separators only between
        // names.
        JsonArray packages = json.getArray("package");
        if (packages != null && !packages.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (int i = 0; i < packages.length(); i++) {
                String name = packages.getString(i);
                if (first) {
                    first = false;
                } else {
                    sb.append("#");
                }
                sb.append(name);
            }
            packageName = sb.toString();
        }
        commentCount = json.getIntValue("comment_count");
        // Runs after all plain fields are assigned, so a bad accessory type leaves those fields
        // set but no share info.
        applyAccessoryType();
        String shareInfoField = "share_info";
        JsonObject shareObj = json.getObjectValue(shareInfoField);
        if (shareObj != null) {
            shareInfo = ShareInfoValues.parseShareInfo(shareObj);
            if (shareInfo != null) {
                String flag = "allshow";
                // The allshow flag is read from the share_info object, not from the card's top
                // level, and any non-zero value counts as set.
                allShow = shareObj.getIntValue(flag) != 0;
                // Both the Facebook and Twitter links become the Facebook link with the accessory
                // id appended; for example, link L with id 42 becomes L?vid=42. The Twitter link's
                // own value is discarded.
                String url = shareInfo.getFacebookShareInfo().getLink() + "?vid=" + accessoryId;
                shareInfo.getFacebookShareInfo().setLink(url);
                shareInfo.getTwitterShareInfo().setLink(url);
            }
        }
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardType);
        dest.writeInt(readCount);
        dest.writeInt(voteCount);
        dest.writeString(title2);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeString(source);
        dest.writeString(createTime);
        dest.writeString(preface);
        dest.writeString(time);
        dest.writeString(lang);
        dest.writeString(pageNum);
        dest.writeString(accessoryId);
        dest.writeString(srcIcon);
        dest.writeString(fromText);
        dest.writeString(packageName);
        dest.writeInt(commentCount);
        dest.writeString(ext2);
        dest.writeParcelable(shareInfo, flags);
        dest.writeInt(allShow ? 1 : 0);
    }

    /**
     * Delegates to getAccessoryId and returns the same value.
     */
    public String getAccessoryIdValue() {
        return getAccessoryId();
    }

    public String getPreface() {
        return preface;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title2;
    }

    public String getTime() {
        return time;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public String getAccessoryId() {
        return accessoryId;
    }

    public String getFromText() {
        return fromText;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getExt2() {
        return ext2;
    }

    public ShareInfoValues getShareInfo() {
        return shareInfo;
    }

    public boolean isAllShow() {
        return allShow;
    }
}
