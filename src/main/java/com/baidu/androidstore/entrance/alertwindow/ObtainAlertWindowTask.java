/*
 * Fetches alert-window data with a GET request and keeps the parsed list for callers. onSetup
 * builds the request URL from the country code, the app version name and today's date. parseResult
 * fills alertWindow only when the JSON reply carries retCode 0, so getAlertWindow returns null
 * until such a reply has been parsed.
 */
package com.baidu.androidstore.entrance.alertwindow;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ObtainAlertWindowTask extends JsonHttpTask {

    private AlertWindowList alertWindow;

    public ObtainAlertWindowTask(Context context) {
        super(context);
    }

    /**
     * Formats with the US locale so the digits stay ASCII whatever the device language; the
     * pattern gives a four-digit year and two-digit month and day joined by hyphens.
     */
    private String formatToday() {
        final Date now = GregorianCalendar.getInstance().getTime();
        return DateFormatUtils.format(Locale.US, now, "yyyy-MM-dd");
    }

    public AlertWindowList getAlertWindow() {
        return alertWindow;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        // The three query parameters are appended in a fixed order joined by '&', giving
        // <base>/AlertWindow/GetItem?_branch=<country>&version=<name>&date=<today>.
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl + "/AlertWindow/GetItem");
        url.append("?");
        url.append("_branch=" + LocaleManager.getCountryCode(mContext));
        url.append("&");
        url.append("version=" + DeviceUtils.getVersionName(mContext));
        url.append("&");
        url.append("date=" + formatToday());
        setUrl(url.toString());
        Logger.log("ObtainAlertWindowTask", "url:" + url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isCache) {
        // success stays false for an empty body, a reply without retCode, a nonzero retCode or any
        // parse exception. In those cases alertWindow keeps whatever value it had before, and only
        // retMsg is logged for a nonzero code.
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            Logger.log("ObtainAlertWindowTask", "result:" + result);
            try {
                JsonObject jsonObj = JsonHelper.parseJsonObject(result);
                if (jsonObj.hasKey("retCode")) {
                    if (jsonObj.getIntValue("retCode") == 0) {
                        JsonObject object = jsonObj.getObjectValue("data");
                        alertWindow = AlertWindowList.fromJson(object);
                        success = true;
                    } else {
                        Logger.logMessage("" + jsonObj.getStringValue("retMsg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
