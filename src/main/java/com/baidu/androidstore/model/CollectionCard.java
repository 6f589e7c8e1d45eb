/*
 * Describes a collection card. parseFromJson reads the image, list id, list name and an attr code
 * that picks one of three title background drawables. The class extends Ringtone, but the parser
 * and copy handle only the fields declared here, so inherited fields stay at their defaults in new
 * and copied cards.
 */
package com.baidu.androidstore.model;

import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CollectionCard extends Ringtone implements Serializable {
    /**
     * Indexed by attr: 0 selects the first entry, 1 the second, and every other value the third.
     */
    private static final int[] backgroundRes = new int[]{
            R.drawable.card_bg_collection_title_bule,
            R.drawable.card_bg_collection_title_red,
            R.drawable.card_bg_collection_title_yellow};

    private String imageUrl;
    private String listName;
    private int itemCount;
    private int listId;
    private int iconRes;
    private boolean checked = false;

    public static CollectionCard parseFromJson(JSONObject jsonObject) {
        CollectionCard card = new CollectionCard();
        card.setImageUrl(jsonObject.optString("img"));
        card.listId = jsonObject.optInt("list_id");
        card.listName = jsonObject.optString("list_name");
        // A missing attr defaults to 0; negative or larger values, such as 5, fall through to the
        // third background.
        int icon_attr = jsonObject.optInt("attr", 0);
        switch (icon_attr) {
            case 0:
                card.iconRes = backgroundRes[0];
                break;
            case 1:
                card.iconRes = backgroundRes[1];
                break;
            default:
                card.iconRes = backgroundRes[2];
                break;
        }
        return card;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Relative paths get the uploads base prepended, while HTTP URLs and empty values are kept.
     * Unlike CardEntry, digits-only values are prefixed too.
     */
    public void setImageUrl(String imageUrl) {
        if (DeviceUtils.isHttpUrl(imageUrl) || TextUtils.isEmpty(imageUrl)) {
            this.imageUrl = imageUrl;
        } else {
            this.imageUrl = "http://img.appstore.example/public/uploads/" + imageUrl;
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getListName() {
        return listName;
    }

    public int getListId() {
        return listId;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Copies the fields one by one and is what clone returns. itemCount and checked are carried
     * over even though they are set only through their setters, never by parseFromJson.
     */
    public CollectionCard copy() {
        CollectionCard card = new CollectionCard();
        card.listId = this.listId;
        card.imageUrl = this.imageUrl;
        card.listName = this.listName;
        card.iconRes = this.iconRes;
        card.itemCount = this.itemCount;
        card.checked = this.checked;
        return card;
    }

    public boolean isChecked() {
        return checked;
    }

}
