/*
 * Fetches one page of home feed items for a group. onSetup builds the GET URL from the group name
 * and the current PagingConfig. On a zero retCode, parseResult replaces that config with the one
 * read from the response and appends each usable StrategyItem. A later onSetup on the same
 * instance therefore sends the response's paging values, and hasPosConfig reports the config's
 * has-more flag.
 */
package com.baidu.androidstore.content.gamestrategy.request;

import android.content.Context;

import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HomeAppInfoRequest extends JsonHttpTask {

    private final String groupName;

    /**
     * Items from every successful parse are appended; the list is not cleared.
     */
    List<StrategyItem> feedItems = new ArrayList<>();
    private PagingConfig posConfig;

    public HomeAppInfoRequest(Context context, String groupName) {
        super(context);
        this.groupName = groupName;
    }

    public List<StrategyItem> getFeedItems() {
        return feedItems;
    }

    public void setPosConfig(PagingConfig posConfig) {
        this.posConfig = posConfig;
    }

    public PagingConfig getPosConfig() {
        return posConfig;
    }

    public boolean hasPosConfig() {
        // Reports whether more pages exist, not merely whether a config is set; a null config
        // gives false.
        return posConfig != null ? posConfig.isHasMore() : false;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        ObtainDataUtils.addCommonHeaders(mContext, this);
        addHeader("Accept-Encoding", "gzip");
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.androidAppUrl + "/Home/getHomeAppInfo");
        b.append("?group_name=" + groupName);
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
            // Unlike the package request, the limit is omitted when the page size is 10 rather
            // than 0, so a size of 0 sends limit=0.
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
        int errNo = jsonObject.getIntOrThrow("retCode");
        if (errNo == 0) {
            // Replaces any config passed to setPosConfig with the paging values from the response.
            posConfig = PagingConfig.fromEntry(jsonObject);
            jsonObject.forEachArrayStrict("data", new ElementCallback<JsonObject>() {
                @Override
                public void onElement(JsonObject item, int index, int count) {
                    StrategyItem feed = StrategyItem.parse(item);
                    if (feed != null
                            && !IntentValidator.canJumpByType(feed.action, feed.params)) {
                        feedItems.add(feed);
                    }
                }

                @Override
                public void onError(JsonException err, int index, int total) {
                    err.printStackTrace();
                }
            });
            succ = true;
        }
        return succ;
    }
}
