/*
 * Builds artist records from two JSON flavours, org.json through fromJson and the com.baidu.json
 * library through fromLibraryEntry, and keeps them as mutable fields. Both factories read the same
 * keys and pass the icon through setIcon, so an icon arriving by either path is normalized by
 * DeviceUtils.normalizeUrl.
 */
package com.baidu.androidstore.model;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class ArtistInfoOv {

    /**
     * Artist id
     */
    private int artistId;
    /**
     * Name
     */
    private String name;
    /**
     * Icon URL
     */
    private String icon;
    private int num;

    /**
     * Parse Artist Information from the json object
     *
     * @param jsonObject The json object which info are acquired from.
     * @return The ArtistInfo instance, it will not be null.
     */
    public static ArtistInfoOv fromJson(JSONObject jsonObject) {
        ArtistInfoOv artistInfo = new ArtistInfoOv();

        artistInfo.setIcon(jsonObject.optString("icon"));
        artistInfo.setName(jsonObject.optString("artist"));
        artistInfo.setNum(jsonObject.optInt("num"));

        // The artist_id key wins when present, and the generic id key is read only when it is
        // absent. So {"id":7} gives artistId 7, while {"artist_id":3,"id":7} gives 3.
        if (jsonObject.has("artist_id")) {
            artistInfo.setArtistId(jsonObject.optInt("artist_id"));
        } else {
            artistInfo.setArtistId(jsonObject.optInt("id"));
        }
        return artistInfo;
    }

    /**
     * Mirror of fromJson for the com.baidu.json JsonObject type, with the same key precedence;
     * each call builds a new instance.
     */
    public static ArtistInfoOv fromLibraryEntry(JsonObject jsonObject) {
        ArtistInfoOv artistInfo = new ArtistInfoOv();

        artistInfo.setIcon(jsonObject.getStringValue("icon"));
        artistInfo.setName(jsonObject.getStringValue("artist"));
        artistInfo.setNum(jsonObject.getIntValue("num"));

        if (jsonObject.hasKey("artist_id")) {
            artistInfo.setArtistId(jsonObject.getIntValue("artist_id"));
        } else {
            artistInfo.setArtistId(jsonObject.getIntValue("id"));
        }
        return artistInfo;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Normalizes on the way in, so the stored value may differ from the argument and getIcon
     * returns the normalized form.
     */
    public void setIcon(String icon) {
        this.icon = DeviceUtils.normalizeUrl(icon);
    }

}
