/*
 * Builds a wallpaper item from a server JSON object, with two parse overloads that read the same
 * keys: one takes a fastjson JSONObject, the other an org.json JSONObject. Image fields go to the
 * ImageOv base class, while type, category id and description are kept here. The presence of a
 * jump_type key decides whether jump data is copied and whether the item is marked selected.
 */
package com.baidu.androidstore.content.wallpaper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.androidstore.model.ImageOv;

public class WallpaperOv extends ImageOv {


    private int type;
    private int cateId;
    private String desc;


    /**
     * fastjson variant: getString gives null for a missing key, and cateId is read with
     * getIntValue, which gives 0 when the key is absent.
     */
    public static WallpaperOv parse(JSONObject jsonObject) {
        WallpaperOv wallpaperOv = new WallpaperOv();
        wallpaperOv.setUrl(jsonObject.getString("img"));
        wallpaperOv.setThumbnailUrl(jsonObject.getString("thumbnail"));
        wallpaperOv.setCaption(jsonObject.getString("title"));
        wallpaperOv.setHeight(jsonObject.getInteger("height"));
        wallpaperOv.setWidth(jsonObject.getInteger("width"));
        wallpaperOv.setImageId(jsonObject.getInteger("id"));
        wallpaperOv.setType(jsonObject.getInteger("type"));
        wallpaperOv.setDesc(jsonObject.getString("desc"));
        wallpaperOv.setCateId(jsonObject.getIntValue("cateId"));
        // Only the presence of the key is tested, not its value, so even jump_type 0 fills the
        // jump fields and marks the item selected.
        if (jsonObject.containsKey("jump_type")) {
            wallpaperOv.setJumpType(jsonObject.getIntValue("jump_type"));
            wallpaperOv.setJumpTarget(jsonObject.getString("jump_param"));
            wallpaperOv.setJumpExtra(jsonObject.getString("resource_id"));
            wallpaperOv.setJumpTitle(jsonObject.getString("cateName"));
            wallpaperOv.setSelected(true);
        } else {
            wallpaperOv.setSelected(false);
        }
        return wallpaperOv;
    }
    /**
     * org.json variant: optString and optInt give an empty string or 0 for any missing key, so
     * this overload does not fail on absent fields.
     */
    public static WallpaperOv parse(org.json.JSONObject jsonObject) {

        WallpaperOv wallpaperOv = new WallpaperOv();
        wallpaperOv.setUrl(jsonObject.optString("img"));
        wallpaperOv.setThumbnailUrl(jsonObject.optString("thumbnail"));
        wallpaperOv.setCaption(jsonObject.optString("title"));
        wallpaperOv.setHeight(jsonObject.optInt("height"));
        wallpaperOv.setWidth(jsonObject.optInt("width"));
        wallpaperOv.setImageId(jsonObject.optInt("id"));
        wallpaperOv.setType(jsonObject.optInt("type"));
        wallpaperOv.setDesc(jsonObject.optString("desc"));
        wallpaperOv.setCateId(jsonObject.optInt("cateId"));
        if (jsonObject.has("jump_type") ) {
            wallpaperOv.setJumpType(jsonObject.optInt("jump_type"));
            wallpaperOv.setJumpTarget(jsonObject.optString("jump_param"));
            wallpaperOv.setJumpExtra(jsonObject.optString("resource_id"));
            wallpaperOv.setJumpTitle(jsonObject.optString("cateName"));
            wallpaperOv.setSelected(true);
        } else {
            wallpaperOv.setSelected(false);
        }

        return wallpaperOv;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the cateId read from the JSON.
     */
    public int getLinkCateId() {
        return cateId;
    }
}
