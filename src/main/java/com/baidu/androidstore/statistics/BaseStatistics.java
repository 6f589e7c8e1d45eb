/*
 * Base for statistics records that share the common device, app, channel and locale fields.
 * collect fills the fields from the system and helper classes. toJson serializes them together
 * with the subclass's getType tag. Subclasses call super in both methods and then add their own
 * fields.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStatistics {
    public long timestamp;
    public String uid;
    public String channel;
    public String currChannel;
    public String subChannel;
    public String appVerName;
    public int appVer;
    public String networkType;
    public String networkCountryIso;
    public String model;
    public String verRelease;
    public int screenHeight;
    public int screenWidth;
    public String countryIso;
    public String languageIso;
    public boolean isSysApp;

    /**
     * Each subclass supplies the value written under the "type" key.
     */
    abstract String getType();

    /**
     * Key spellings such as "networkCountryIos" and "screenHight" are part of the payload as sent.
     * Renaming a key changes what the receiver sees.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("c_timestamp", timestamp);
            object.put("type", getType());
            object.put("uid", uid);
            object.put("channel", channel);
            object.put("currChannel", currChannel);
            object.put("subChannel", subChannel);
            object.put("appVerName", appVerName);
            object.put("appVer", appVer);
            object.put("networkType", networkType);
            object.put("networkCountryIos", networkCountryIso);
            object.put("model", model);
            object.put("verRelease", verRelease);
            object.put("screenWidth", screenWidth);
            object.put("screenHight", screenHeight);
            object.put("countryIso", countryIso);
            object.put("languageIso", languageIso);
            // "isSysApp" is written only when it is true, so an absent key means false.
            if (isSysApp) {
                object.put("isSysApp", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fields keep their defaults (0, null, false) until this runs, so collect must be called
     * before toJson.
     */
    public void collect(Context context) {
        // The timestamp records when the data was collected, not when it was serialized.
        timestamp = System.currentTimeMillis();
        uid = DeviceUtils.getUuid(context);
        channel = ChannelUtil.resolveChannel(context);
        currChannel = ChannelUtil.getChannel(context);
        subChannel = ChannelUtil.getSavedChannel(context);
        appVerName = DeviceUtils.getVersionName(context);
        appVer = DeviceUtils.getVersionCode(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        networkType = NetworkUtils.getNetworkType(context);
        networkCountryIso = telephonyManager.getNetworkCountryIso();
        model = Build.MODEL;
        verRelease = Build.VERSION.RELEASE;
        screenWidth = AppConfig.startIndex;
        screenHeight = AppConfig.endIndex;
        countryIso = LocaleManager.getCountryCode(context);
        languageIso = LocaleManager.getLocaleCode(context);
        isSysApp = AppManagerUtils.isSystemAppInstalled(context);
    }
}
