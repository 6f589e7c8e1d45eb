/*
 * Builds the one-off "activation" record. It extends the common BaseStatistics fields with
 * hardware, OS build, SIM and network-operator details, the UI language and the app signature MD5.
 * collect fills the public fields from Build, TelephonyManager and UpgradeManager, and toJson
 * serializes them on top of the base object.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.androidstore.upgrade.UpgradeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationStatistics extends BaseStatistics {
    public String brand;
    public String device;
    public String versionCodename;
    public int sdkInt;
    public String sdkVersion;
    public String deviceSoftwareVersion;
    public String networkOperator;
    public String networkOperatorName;
    public int phoneType;
    public String simCountryIso;
    public String simOperator;
    public String simOperatorName;
    public String cpuAbi;
    public String language;
    public String signMd5;

    @Override
    public JSONObject toJson() {
        // Several JSON keys differ from the field names ("verName" holds the codename, "verInt"
        // the SDK level, "verSdk" the SDK string). The payload uses the keys exactly as written
        // here.
        JSONObject object = super.toJson();
        try {
            object.put("brand", brand);
            object.put("device", device);
            object.put("verName", versionCodename);
            object.put("verInt", sdkInt);
            object.put("verSdk", sdkVersion);
            object.put("deviceSoftWareversion", deviceSoftwareVersion);
            object.put("networkOperator", networkOperator);
            object.put("networkoperatorName", networkOperatorName);
            object.put("phoneType", phoneType);
            object.put("simCountryIso", simCountryIso);
            object.put("simOperator", simOperator);
            object.put("simOperatorName", simOperatorName);
            object.put("cpuAbi", cpuAbi);
            object.put("language", language);
            object.put("signMd5", signMd5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void collect(Context context) {
        // The base fields are gathered first, so this record carries the shared timestamp, uid and
        // channel data.
        super.collect(context);
        brand = Build.BRAND;
        device = Build.DEVICE;
        versionCodename = Build.VERSION.CODENAME;
        sdkInt = Build.VERSION.SDK_INT;
        sdkVersion = Build.VERSION.SDK;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
        networkOperator = telephonyManager.getNetworkOperator();
        networkOperatorName = telephonyManager.getNetworkOperatorName();
        phoneType = telephonyManager.getPhoneType();
        simCountryIso = telephonyManager.getSimCountryIso();
        simOperator = telephonyManager.getSimOperator();
        simOperatorName = telephonyManager.getSimOperatorName();
        try {
            // Produces a value like "armeabi-v7a|armeabi". If this line throws, language is also
            // left unset, because both assignments share one catch-all block.
            cpuAbi = Build.CPU_ABI + "|" + Build.CPU_ABI2;
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Throwable t) {
            // ignore
        }
        signMd5 = UpgradeManager.getInstance(context).getSignatureMd5();
    }

    @Override
    String getType() {
        // This tag is written under "type" by BaseStatistics.toJson.
        return "activation";
    }
}
