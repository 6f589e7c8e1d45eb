/*
 * Holds a resource entry that readJson fills from an org.json object. It carries text fields, a
 * type, normal and stale image URLs, start and end times, a serial, an action code and parameters.
 * Times arrive in seconds and are stored in milliseconds.
 */
package com.baidu.androidstore.model;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceInfo {
    private String resourceId;
    private String name;
    private String desc;
    private int type;
    private String image;
    private String staleImage;
    private long endTime;
    private long startTime;
    private String serial;
    private int action;
    private String params;

    /**
     * resource_id, name, desc, img, serial and action are required and throw JSONException when
     * absent; the other keys use opt defaults. The setters run in order, so a failure partway
     * through leaves the earlier fields already set on this object.
     */
    public void readJson(JSONObject jsonObject) {
        try {
            setResourceId(jsonObject.getString("resource_id"));
            setName(jsonObject.getString("name"));
            setDesc(jsonObject.getString("desc"));
            setType(jsonObject.optInt("type"));
            setImage(DeviceUtils.normalizeUrl(jsonObject.getString("img")));
            setStaleImage(DeviceUtils.normalizeUrl(jsonObject.optString("stale_image")));
            // Converts seconds to milliseconds, so an etime of 60 becomes 60000; a missing value
            // stays 0.
            setEndTime(jsonObject.optLong("etime") * 1000);
            setStartTime(jsonObject.optLong("stime") * 1000);
            setSerial(jsonObject.getString("serial"));
            setAction(jsonObject.getInt("action"));
            setParams(jsonObject.optString("params"));
        } catch (JSONException ex) {
            // passed on unchanged although the signature declares no exception
            throw rethrow(ex);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased at runtime, so the
     * original checked exception is thrown as it is, not wrapped. The RuntimeException return type
     * only lets callers write "throw rethrow(ex)" so that the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStaleImage() {
        return staleImage;
    }

    public void setStaleImage(String staleImage) {
        this.staleImage = staleImage;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
