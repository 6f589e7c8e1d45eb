/*
 * Fetches the recommended-list feed for the splash screen with a GET request and turns its first
 * entry into a SplashScreenOv. onSetup builds the URL from AppConfig and the listId set
 * beforehand. parseResult then checks retCode, keeps the response's start and end time, and hands
 * a non-empty data array to parseSplashData. Afterwards getSplashScreen returns the parsed object,
 * and isAvailable re-checks the time window at the moment it is called.
 */
package com.baidu.androidstore.entrance.splashscreen.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.entrance.splashscreen.SplashImageUtils;
import com.baidu.androidstore.entrance.splashscreen.SplashScreenOv;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏数据请求
 */
public class SplashDataRequest extends JsonHttpTask {
    /**
     * Raw starttime and endtime strings from the last parsed response; they are empty strings if
     * those fields were missing.
     */
    private String startTime;
    private String endTime;
    private SplashScreenOv splashScreen;
    private int listId;

    public SplashDataRequest(Context context) {
        super(context);
    }

    /**
     * Only the first array element is read. The field is assigned before the type filter runs, so
     * getSplashScreen can return an object even when this method returns false. A null first
     * element or any other exception yields false.
     */
    private boolean parseSplashData(JSONArray splasheScreen) {
        if (SplashImageUtils.isWithinTime(startTime, endTime)
                && splasheScreen.length() > 0) {
            try {
                JSONObject dataObj = splasheScreen.optJSONObject(0);
                splashScreen = new SplashScreenOv();
                splashScreen.setType(dataObj.optInt("type"));
                splashScreen.setImg(dataObj.optString("img"));
                splashScreen.setName(dataObj.optString("name"));
                splashScreen.setSerial(dataObj.optString("serial"));
                splashScreen.setParams(dataObj.optString("params"));
                splashScreen.setStartTime(startTime);
                splashScreen.setEndTime(endTime);
                JSONObject ext2Obj = dataObj.optJSONObject("ext2");
                if (ext2Obj != null) {
                    splashScreen.setShowTime(ext2Obj.optInt("showtime"));
                }
                if (!SplashScreenOv.filterType(splashScreen)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Must be called before onSetup to take effect. A value of 0 or less leaves list_id out of the
     * URL.
     */
    public void setListId(int listId) {
        this.listId = listId;
    }

    public boolean isAvailable() {
        return SplashImageUtils.isWithinTime(startTime, endTime)
                && !SplashScreenOv.filterType(splashScreen);
    }

    public SplashScreenOv getSplashScreen() {
        return splashScreen;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        // For example, with pageIndex 0 and listId 5 the URL is the base URL plus
        // "/Applist/GetRecommendedList?_branch=", then the country code, then "&list_id=5".
        StringBuffer buffer = new StringBuffer(AppConfig.androidAppUrl
                + "/Applist/GetRecommendedList");
        buffer.append('?');
        buffer.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        if (AppConfig.pageIndex > 0) {
            buffer.append('&');
            buffer.append("picsize=" + AppConfig.pageIndex);
        }
        if (listId > 0) {
            buffer.append('&');
            buffer.append("list_id=" + listId);
        }
        setUrl(buffer.toString());
    }

    @Override
    protected boolean parseResult(String data, boolean fromNative) {
        boolean parseData = false;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                // getInt throws if retCode is missing or not a number, and the catch below turns
                // that into a false result.
                int retCode = jsonObj.getInt("retCode");
                if (retCode == 0) {
                    JSONArray splashArray = jsonObj.optJSONArray("data");
                    if (splashArray != null) {
                        startTime = jsonObj.optString("starttime");
                        endTime = jsonObj.optString("endtime");
                        // An empty data array still counts as success and leaves splashScreen
                        // null.
                        parseData = true;
                        if (splashArray.length() > 0) {
                            parseData = parseSplashData(splashArray);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parseData;
    }
}
