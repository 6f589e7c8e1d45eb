/*
 * Holds one activity entry for display, filled from a server JSON object by parseJson and passed
 * between Android components as a Parcelable. parseJson routes values through the setters, so
 * theme image and icon URLs are normalized, while the like_count value goes into the popularity
 * state and not into likeCount. Only nine scalar fields cross a Parcel, written and read in one
 * fixed order; icons, lists, share settings and subscripts keep their defaults on the receiving
 * side. The list getters create their list on first use, so callers can add to them without null
 * checks.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.content.gamestrategy.ui.helper.ReadState;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOv implements Parcelable {
    private String activityId = "";
    private String name = "";
    private String[] icons;
    private String cover;
    private String description;
    private int type;
    private int displayType = 0;
    private int count;
    private String themeImage;
    /**
     * Stays null unless parseJson sees a non-empty "subscript" string; repeated names in that
     * comma list collapse into one set entry.
     */
    private HashSet<String> subscripts;
    private int likeCount = 0;
    private int shareStyle = 0;
    private ArrayList<ImageOv> images;
    private List<BannerInfoOv> banners;
    private List<AppInfoOv> appInfos;
    private ShareInfoValues shareInfo;
    private int shareUiStyle;
    private int forceShareType;
    /**
     * Created in both constructors so setPopularity can write its count without a null check;
     * isLiked still guards against null.
     */
    private ReadState popularityInfo;
    /**
     * Starts at 1, while the other int fields start at 0; neither parseJson nor the Parcel code
     * touches it.
     */
    private int layout =1;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActivityOv() {
        popularityInfo = new ReadState();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public ActivityOv(Parcel parcel) {
        activityId = parcel.readString();
        name = parcel.readString();
        cover = parcel.readString();
        themeImage = parcel.readString();
        shareStyle = parcel.readInt();
        likeCount = parcel.readInt();
        type = parcel.readInt();
        displayType = parcel.readInt();
        count = parcel.readInt();
        popularityInfo = new ReadState();
    }

    /**
     * Created empty on first call, so this never returns null and additions persist in the object.
     */
    public ArrayList<ImageOv> getImages() {
        if (images == null) {
            images = new ArrayList<ImageOv>();
        }
        return images;
    }

    public List<AppInfoOv> getAppInfos() {
        if (appInfos == null) {
            appInfos = new ArrayList<AppInfoOv>();
        }
        return appInfos;
    }

    public List<BannerInfoOv> getBanners() {
        if (banners == null) {
            banners = new ArrayList<BannerInfoOv>();
        }
        return banners;
    }

    public String[] getIcons() {
        return icons;
    }

    public void setIcons(String[] icons) {
        this.icons = icons;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        // cover, themeImage and parsed icons all go through DeviceUtils.normalizeUrl. Assigning the
        // fields directly skips it.
        this.cover = DeviceUtils.normalizeUrl(cover);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public void setThemeImage(String themeImage) {
        this.themeImage = DeviceUtils.normalizeUrl(themeImage);
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getLayout(){
        return layout;
    }

    public void setLayout(int layout){
        this.layout = layout;
    }

    public void setShareInfo(ShareInfoValues shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setAppInfos(List<AppInfoOv> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * Missing keys become "" for strings and 0 for ints through optString and optInt, so a reparse
     * overwrites earlier name, type or count values instead of keeping them. Icons, share settings
     * and subscripts change only when their keys hold data.
     */
    public void parseJson(JSONObject serverResponse) {
        setActivityId(serverResponse.optString("activity_id"));
        setName(serverResponse.optString("name"));
        setDescription(serverResponse.optString("desc"));
        setType(serverResponse.optInt("type"));
        setCount(serverResponse.optInt("count"));
        setThemeImage(serverResponse.optString("themeImage"));
        setPopularity(serverResponse.optInt("like_count"));

        JSONArray iconJsonArray = serverResponse.optJSONArray("iconArray");
        // An absent or empty iconArray leaves any icons set earlier untouched.
        if (iconJsonArray != null && iconJsonArray.length() > 0) {
            String[] icons = new String[iconJsonArray.length()];
            for (int iLoop = 0; iLoop < icons.length; iLoop++) {
                icons[iLoop] = DeviceUtils.normalizeUrl(iconJsonArray.optString(iLoop));
            }
            setIcons(icons);
        }

        JSONObject shareInfoJsonObject = serverResponse.optJSONObject("share_info");
        if (shareInfoJsonObject != null) {
            setShareInfo(ShareInfoValues.fromJsonObject(shareInfoJsonObject));
            // shareUIStyle falls back to 2, and forceShareType, read from the top-level object
            // rather than share_info, falls back to -1; both stay 0 when share_info is missing.
            shareUiStyle = shareInfoJsonObject.optInt("shareUIStyle", 2);
            forceShareType = serverResponse.optInt("forceShareType", -1);
        }

        String subs = serverResponse.optString("subscript");
        if (subs != null && subs.length() > 0) {
            // Example: "a,b,a" gives the set {a, b}; String.split drops trailing empty pieces, so
            // "a,b," also gives {a, b}.
            String[] subscripts = subs.split(",");
            int count = subscripts.length;
            this.subscripts = new HashSet<String>();
            for (int j = 0; j < count; j++) {
                this.subscripts.add(subscripts[j]);
            }
        }
    }

    public int getShareStyle() {
        return shareStyle;
    }

    public void setShareStyle(int shareStyle) {
        this.shareStyle = shareStyle;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /** The liked flag of the popularity state (unset: not liked). */
    public boolean isLiked() {
        return popularityInfo != null && Boolean.TRUE.equals(popularityInfo.read);
    }

    /**
     * Writes popularityInfo.count only; getLikeCount keeps returning the separate likeCount field.
     */
    public void setPopularity(int popularity) {
        popularityInfo.count = popularity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format that the Parcel constructor reads back.
        dest.writeString(activityId);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(themeImage);
        dest.writeInt(shareStyle);
        dest.writeInt(likeCount);
        dest.writeInt(type);
        dest.writeInt(displayType);
        dest.writeInt(count);
    }
    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActivityOv> CREATOR = new Parcelable.Creator<ActivityOv>() {
        public ActivityOv createFromParcel(Parcel parcel) {

            return new ActivityOv(parcel);
        }

        public ActivityOv[] newArray(int size) {
            return new ActivityOv[size];
        }
    };

}
