/*
 * Fetches one page of strategy cards for a group and tab from the same endpoint as the home feed,
 * adding a tabname parameter. onSetup turns the group, tab and current PagingConfig into a GET
 * URL. On a zero retCode, parseResult stores the response's paging config and appends a
 * StrategyBaseCardOv for each entry of the data array. hasPosConfig then reports whether the
 * server indicated more pages.
 */
package com.baidu.androidstore.content.gamestrategy.request;

import android.content.Context;

import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StrategyCardsRequest extends JsonHttpTask {

    private final String groupName;
    private final String tabName;

    /**
     * Appended to on every successful parse and never cleared, so earlier pages stay in front.
     */
    List<StrategyBaseCardOv> cards = new ArrayList<>();

    private PagingConfig posConfig;

    public StrategyCardsRequest(Context context, String groupName, String tabName) {
        super(context);
        this.groupName = groupName;
        this.tabName = tabName;
    }

    public List<StrategyBaseCardOv> getCards() {
        return cards;
    }

    public void setPosConfig(PagingConfig posConfig) {
        this.posConfig = posConfig;
    }

    public boolean hasPosConfig() {
        return posConfig != null ? posConfig.isHasMore() : false;
    }

    public PagingConfig getPosConfig() {
        return posConfig;
    }

    @Override
    protected void onSetup() {
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.androidAppUrl + "/Home/getHomeAppInfo");
        b.append("?group_name=" + groupName);
        // Example: group G, tab T, defaultPos 0, manualPos 5 and pageSize 20 give
        // ?group_name=G&tabname=T&manual_pos=5&limit=20.
        b.append("&tabname=" + tabName);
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
            // The limit is omitted only for a page size of 10.
            if (pageSize != 10) {
                b.append('&');
                b.append("limit=" + pageSize);
            }
        }
        setUrl(b.toString());
    }

    @Override
    protected boolean parseResult(String data, boolean fromCache) throws JsonException {
        boolean succ = false;
        JsonObject jsonObject = JsonHelper.parseJsonObject(data);
        // A missing retCode throws; any non-zero value returns false and leaves the cards and
        // paging config untouched.
        int errNo = jsonObject.getIntOrThrow("retCode");
        if (errNo == 0) {
            posConfig = PagingConfig.fromEntry(jsonObject);
            // This uses the non-strict forEachArray, unlike the strict variant in the other
            // requests; each card's parseFrom can throw on an unknown accessory type.
            jsonObject.forEachArray("data", new ElementCallback<JsonObject>() {
                @Override
                public void onElement(JsonObject item, int index, int count) throws JsonException {
                    StrategyBaseCardOv card = new StrategyBaseCardOv();
                    card.parseFrom(item);
                    cards.add(card);
                }

                @Override
                public void onError(JsonException err, int index, int total) {
                    // Failed cards are only printed and are left out of the list.
                    err.printStackTrace();
                }
            });
            succ = true;
        }
        return succ;
    }
}
