package com.baidu.androidstore.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.adsbusiness.helper.AdsStringUtils;
import com.baidu.adsbusiness.sdk.DeviceInfo;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.NetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

public class ReportInfo {

    public String uuid;
    public String brand;
    public String device;
    public String ip;
    public String deviceId;

    public String gaid;
    public String mac;
    public String channel;
    public String currentChannel;
    public String appVersionName;
    public int appVersionCode;

    public String imei;
    public String networkType;
    public String networkCountryIso;
    public String model;
    public String releaseVersion;
    public String countryIso;

    public String codeName;
    public int sdkInt;
    public String sdkVersion;
    public String networkOperator;
    public String networkOperatorName;
    public int phoneType;
    public String simCountryIso;
    public String simOperator;
    public String simOperatorName;

    private String baseUrl = "http://sync.appreport.example/cgi-bin-py-appstore/s2s_rpt.cgi?";

    private void collectDeviceInfo(Context context) {
        uuid = DeviceUtils.getUuid(context);
        brand = Build.BRAND;
        device = Build.DEVICE;
        ip = getLocalIp();
        deviceId = DeviceUtils.getDeviceId(context);
        gaid = AdsStringUtils.getAdvertisingId(context);
        mac = DeviceInfo.getMacAddress(context);
        channel = ChannelUtil.resolveChannel(context);
        currentChannel = ChannelUtil.getChannel(context);
        appVersionName = DeviceUtils.getVersionName(context);
        appVersionCode = DeviceUtils.getVersionCode(context);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        networkType = NetworkUtils.getNetworkType(context);
        networkCountryIso = tm.getNetworkCountryIso();
        model = Build.MODEL;
        releaseVersion = Build.VERSION.RELEASE;
        countryIso = LocaleManager.getCountryCode(context);
        codeName = Build.VERSION.CODENAME;
        sdkInt = Build.VERSION.SDK_INT;
        sdkVersion = Build.VERSION.SDK;

        networkOperator = tm.getNetworkOperator();
        networkOperatorName = tm.getNetworkOperatorName();
        phoneType = tm.getPhoneType();
        simCountryIso = tm.getSimCountryIso();
        simOperator = tm.getSimOperator();
        simOperatorName = tm.getSimOperatorName();
    }

    public String getLocalIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getName().toLowerCase(Locale.ENGLISH);
                if (name.equals("eth0") || name.equals("wlan0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipaddress = inetAddress.getHostAddress()
                                    .toString();
                            if (!ipaddress.contains("::")) {
                                ip = ipaddress;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ip;
    }

    public String buildReportUrl(Context context) {
        collectDeviceInfo(context);
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("uuid=").append(uuid);
        sb.append("&device=").append(URLEncoder.encode(brand));
        sb.append("&pl=").append(URLEncoder.encode(device));
        sb.append("&ip=").append(ip);
        sb.append("&devid=").append(URLEncoder.encode(deviceId));
        if (gaid != null && !gaid.equalsIgnoreCase("null")) {
            gaid = URLEncoder.encode(gaid);
        } else {
            gaid = "";
        }
        sb.append("&gaid=").append(gaid);
        sb.append("&mac=").append(URLEncoder.encode(mac));
        sb.append("&channel=").append(channel);
        sb.append("&currChannel=").append(currentChannel);
        sb.append("&appVerName=").append(URLEncoder.encode(appVersionName));
        sb.append("&appVer=").append(appVersionCode);

        sb.append("&imei=").append(imei != null ? URLEncoder.encode(imei) : "");
        sb.append("&networkType=").append(networkType);
        sb.append("&networkCountryIso=").append(
                URLEncoder.encode(networkCountryIso));
        sb.append("&model=").append(URLEncoder.encode(model));
        sb.append("&verRelease=").append(URLEncoder.encode(releaseVersion));
        sb.append("&countryIso=").append(URLEncoder.encode(countryIso));
        sb.append("&verName=").append(URLEncoder.encode(codeName));
        sb.append("&verInt=").append(sdkInt);
        sb.append("&verSdk=").append(URLEncoder.encode(sdkVersion));
        sb.append("&networkOperator=").append(networkOperator);
        sb.append("&networkoperatorName=").append(
                URLEncoder.encode(networkOperatorName));
        sb.append("&phoneType=").append(phoneType);
        sb.append("&simCountryIso=").append(URLEncoder.encode(simCountryIso));
        sb.append("&simOperator=").append(URLEncoder.encode(simOperator));
        sb.append("&simOperatorName=").append(
                URLEncoder.encode(simOperatorName));

        return sb.toString().replace("null", "");
    }
}
