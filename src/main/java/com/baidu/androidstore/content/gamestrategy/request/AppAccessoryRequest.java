/*
 * Fetches the strategy tabs and app details for one package id. onSetup builds a GET URL from the
 * package id and optional paging values taken from a PagingConfig set beforehand. On a zero
 * retCode, parseResult fills the tab list, button colour, app flag, image URL and app detail,
 * which the getters then expose. setPosConfig must be called before onSetup to affect the query.
 */
package com.baidu.androidstore.content.gamestrategy.request;

import android.content.Context;

import com.baidu.androidstore.content.gamestrategy.ov.StrategyTabOv;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppAccessoryRequest extends JsonHttpTask {

    private final String packageId;

    /**
     * Tabs are appended on each successful parse and never cleared, so the list holds every tab
     * parsed by this instance.
     */
    final List<StrategyTabOv> tabs = new ArrayList<>();
    private PagingConfig posConfig;
    private AppInfoDetailOv detail;
    private String btnColor;
    private String imageUrl;
    /**
     * Stays true until a successful response says otherwise.
     */
    private boolean isApp = true;

    public AppAccessoryRequest(Context context, String packageId) {
        super(context);
        this.packageId = packageId;
    }

    public ArrayList<StrategyTabOv> getTabs() {
        // The cast holds because the field is always created as an ArrayList.
        return (ArrayList) tabs;
    }

    public void setPosConfig(PagingConfig posConfig) {
        this.posConfig = posConfig;
    }

    public AppInfoDetailOv getDetail() {
        return detail;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isApp() {
        return isApp;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        addHeader("Accept-Encoding", "gzip");
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.androidAppUrl + "/Accessory/GetAppAccessory");
        b.append("?packageid=" + packageId);
        // Each paging value is sent only when non-zero; for example, defaultPos 3, manualPos 0 and
        // pageSize 20 give ?packageid=P&default_pos=3&limit=20.
        if (posConfig != null) {
            int defaultPos = posConfig.getDefaultPos();
            if (defaultPos != 0) {
                b.append('&');
                b.append("default_pos=" + defaultPos);
            }
            int manualPos = posConfig.getManualPos();
            if (manualPos != 0) {
                b.append('&');
                b.append("manual_pos=" + manualPos);
            }
            int pageSize = posConfig.getPageSize();
            if (pageSize != 0) {
                b.append('&');
                b.append("limit=" + pageSize);
            }
        }
        setUrl(b.toString());
    }

    @Override
    protected boolean parseResult(String data, boolean fromCache) throws JsonException {
        JsonObject jsonObject = JsonHelper.parseJsonObject(data);
        // retCode is required; a missing value throws instead of returning false.
        int errNo = jsonObject.getIntOrThrow("retCode");
        boolean succ = errNo == 0;
        if (succ) {
            JsonObject dataObj = jsonObject.getObject("data");
            // The tab array uses the strict variant; StrategyTabOv.parse returns null for null
            // items, and those are skipped.
            dataObj.forEachArrayStrict("data", new ElementCallback<JsonObject>() {
                @Override
                public void onElement(JsonObject item, int index, int count) throws JsonException {
                    StrategyTabOv tab = StrategyTabOv.parse(item);
                    if (tab != null) {
                        tabs.add(tab);
                    }
                }

                @Override
                public void onError(JsonException err, int index, int total) {
                    err.printStackTrace();
                }
            });
            btnColor = dataObj.getStringValue("btn_color");
            // A missing isapp defaults to 1, so the package counts as an app unless the server
            // sends another value.
            isApp = dataObj.getInt("isapp", 1) == 1;
            imageUrl = DeviceUtils.normalizeUrl(dataObj.getStringValue("img"));
            JsonObject packageObj = dataObj.getObjectValue("package");
            // After parsing, the app detail gets its local status and Google Play data, the latter
            // from the same package object.
            detail = AppInfoDetailOv.parse(packageObj);
            ObtainDataUtils.fillAppStatus(getContext(), detail);
            ObtainDataUtils.applyGooglePlay(detail, packageObj, false);
        }
        return succ;
    }
}
