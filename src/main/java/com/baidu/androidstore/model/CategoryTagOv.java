/*
 * Category tag that is read from a JSON object and carried between Android components as a
 * Parcelable. fromJson fills the group id, name, icon and image. The parcel constructor and
 * writeToParcel must read and write the same four fields in the same order: groupId, name, icon,
 * image. description has only a setter and is not part of the parcel, so it reads back as null
 * after a round trip.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONObject;

public class CategoryTagOv implements Parcelable {

    private int groupId;
    private String name;
    private String icon;
    private String image;
    private String description;


    public static final Creator<CategoryTagOv> CREATOR =
            new Creator<CategoryTagOv>() {

                public CategoryTagOv createFromParcel(Parcel source) {
                    return createItem(source);
                }

                public CategoryTagOv createItem(Parcel src) {
                    return new CategoryTagOv(src);
                }

                @Override
                public CategoryTagOv[] newArray(int size) {
                    return createArray(size);
                }

                public CategoryTagOv[] createArray(int size) {
                    return new CategoryTagOv[size];
                }
            };

    public CategoryTagOv() {
    }

    public CategoryTagOv(Parcel src) {
        groupId = src.readInt();
        name = src.readString();
        icon = src.readString();
        image = src.readString();
    }

    public static CategoryTagOv fromJson(JSONObject jsonObject) {
        CategoryTagOv tag = new CategoryTagOv();

        // group_name is read as an int. When it is missing or not numeric, optInt gives 0 and
        // resource_id is tried instead, so {"group_name":0,"resource_id":12} yields groupId 12.
        int groupId = jsonObject.optInt("group_name");
        if (groupId == 0) {
            groupId = jsonObject.optInt("resource_id");

        }
        tag.setGroupId(groupId);
        tag.setName(jsonObject.optString("name"));
        tag.setIcon(jsonObject.optString("icon"));
        // Only the image URL is normalized here; icon is stored exactly as received, and setImage
        // itself does not normalize.
        tag.setImage(DeviceUtils.normalizeUrl(jsonObject.optString("img")));

        return tag;
    }

    /**
     * 获取分类ID号
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 设置分类ID号
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 获取分类名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置分类名称
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(image);
    }

}
