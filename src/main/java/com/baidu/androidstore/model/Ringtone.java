/*
 * Holds a ringtone's catalog data and fills it from either of two JSON libraries. fromEntry reads
 * a com.baidu.json JsonObject, while fromJson and fillFromJson read an org.json JSONObject with
 * opt defaults. Both paths read the same keys and pass values through the same setters, so on
 * either path the two artist icon fields get relative paths expanded under the uploads base.
 */
package com.baidu.androidstore.model;

import android.text.TextUtils;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class Ringtone {
    private int id;
    private int type;
    private String artistIconHigh;
    private String validity;
    private String name;
    private String ringId;
    private String artist;
    private String price;
    private String params;
    private String code;
    private String artistIcon;
    private String provider;
    private int artistId;

    /**
     * Uses getStringValue and getIntValue from the com.baidu.json library for every key; what they
     * return for missing keys is defined there. artist_id is written straight to the field because
     * it has no setter.
     */
    public static final Ringtone fromEntry(JsonObject entry) {
        Ringtone ringtone = new Ringtone();
        ringtone.setArtist(entry.getStringValue("artist"));
        ringtone.setId(entry.getIntValue("id"));
        ringtone.setType(entry.getIntValue("type"));
        ringtone.setName(entry.getStringValue("name"));
        ringtone.setParams(entry.getStringValue("params"));
        ringtone.setPrice(entry.getStringValue("price"));
        ringtone.setRingId(entry.getStringValue("ring_id"));
        ringtone.setValidity(entry.getStringValue("validity"));
        ringtone.setCode(entry.getStringValue("code"));
        ringtone.setArtistIcon(entry.getStringValue("artist_icon"));
        ringtone.setProvider(entry.getStringValue("provider"));
        ringtone.setArtistIconHigh(entry.getStringValue("artist_icon_high"));
        ringtone.artistId = entry.getIntValue("artist_id");
        return ringtone;
    }

    /**
     * Fills a new instance, so the result is never null.
     */
    public static final Ringtone fromJson(JSONObject jsonObject) {
        return fillFromJson(jsonObject, new Ringtone());
    }

    /**
     * Fills the given instance and returns it, which lets a subclass object be populated with the
     * ringtone fields. A null ringtone returns null without reading the JSON, and missing keys
     * become an empty string or 0.
     */
    public static Ringtone fillFromJson(JSONObject jsonObject, Ringtone ringtone) {
        if (ringtone != null) {
            ringtone.setArtist(jsonObject.optString("artist"));
            ringtone.setId(jsonObject.optInt("id"));
            ringtone.setType(jsonObject.optInt("type"));
            ringtone.setName(jsonObject.optString("name"));
            ringtone.setParams(jsonObject.optString("params"));
            ringtone.setPrice(jsonObject.optString("price"));
            ringtone.setRingId(jsonObject.optString("ring_id"));
            ringtone.setValidity(jsonObject.optString("validity"));
            ringtone.setCode(jsonObject.optString("code"));
            ringtone.setArtistIcon(jsonObject.optString("artist_icon"));
            ringtone.setProvider(jsonObject.optString("provider"));
            ringtone.setArtistIconHigh(jsonObject.optString("artist_icon_high"));
            ringtone.artistId = jsonObject.optInt("artist_id");
        }
        return ringtone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * HTTP URLs and empty values are kept. Anything else, such as "art/1.jpg", becomes the uploads
     * base followed by "art/1.jpg".
     */
    public void setArtistIconHigh(String artistIconHigh) {
        if (DeviceUtils.isHttpUrl(artistIconHigh)
                || TextUtils.isEmpty(artistIconHigh)) {
            this.artistIconHigh = artistIconHigh;
        } else {
            this.artistIconHigh = "http://img.appstore.example/public/uploads/"
                    + artistIconHigh;
        }
    }

    public String getArtistIconHigh() {
        return this.artistIconHigh;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getValidity() {
        return this.validity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getParams() {
        return this.params;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Expands relative icon paths the same way. The field is set only here, so getArtistIcon
     * always returns the expanded form.
     */
    public void setArtistIcon(String artistIcon) {
        if (DeviceUtils.isHttpUrl(artistIcon)
                || TextUtils.isEmpty(artistIcon)) {
            this.artistIcon = artistIcon;
        } else {
            this.artistIcon = "http://img.appstore.example/public/uploads/"
                    + artistIcon;
        }
    }

    public String getArtistIcon() {
        return this.artistIcon;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getArtistId() {
        return this.artistId;
    }
}
