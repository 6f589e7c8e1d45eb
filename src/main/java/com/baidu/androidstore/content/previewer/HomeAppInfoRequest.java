/*
 * Builds and parses a paged GET request for home-screen app info. onSetup assembles the URL from
 * group and the optional PagingConfig, sending each paging value only when it differs from its
 * default. parseResult hands the body to HomeOvParser, keeps the resulting ListState for
 * getResult, and writes the returned paging state back into positions. A caller can therefore
 * reuse one PagingConfig: after a successful parse it holds the values the next request should
 * send.
 */
package com.baidu.androidstore.content.previewer;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ListState;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;

public class HomeAppInfoRequest extends JsonHttpTask {
    private static final String TAG = HomeAppInfoRequest.class.getSimpleName();
    /**
     * Sent as group_name on every request; 11 unless setGroup changes it.
     */
    private int group = 11;
    /**
     * Read by onSetup and overwritten by parseResult, so it carries paging state from one response
     * into the next request.
     */
    private PagingConfig positions;
    private ListState result;
    private Context context;

    public HomeAppInfoRequest(Context context) {
        super(context);
        this.context = context;
    }

    public ListState getResult() {
        return result;
    }

    public void setGroup(int whichGroup) {
        this.group = whichGroup;
    }

    public void setPositions(PagingConfig positions) {
        this.positions = positions;
    }

    public PagingConfig getPositions() {
        return positions;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl
                + "/Home/getHomeAppInfo?_branch=en");
        // picsize is added only when AppConfig.pageIndex is positive.
        if (AppConfig.pageIndex > 0) {
            url.append('&');
            url.append("picsize=" + AppConfig.pageIndex);
        }

        url.append("&group_name=" + group);
        // Zero positions and a page size of 10 are left out of the URL. For example, group 11 with
        // manualPos 20, defaultPos 0 and pageSize 10 yields
        // ...?_branch=en&group_name=11&manual_pos=20.
        if (positions != null) {
            int defaultPos = positions.getDefaultPos();
            if (defaultPos != 0) {
                url.append('&');
                url.append("default_pos=" + defaultPos);
            }
            int manualPos = positions.getManualPos();
            if (manualPos != 0) {
                url.append('&');
                url.append("manual_pos=" + manualPos);
            }
            int limit = positions.getPageSize();
            if (limit != 10) {
                url.append('&');
                url.append("limit=" + limit);
            }
        }

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String responseBodyAsString, boolean fromCache) {
        boolean hasData = false;
        if (responseBodyAsString != null) {
            Logger.debug(TAG, "fromCache=" + fromCache + " result=" + responseBodyAsString);

            try {
                HomeOvParser parser = new HomeOvParser();
                result = parser.parse(context, responseBodyAsString,
                        fromCache, false);
                // On success, page feeds manual_pos and total feeds default_pos of the next
                // request. A null positions is created first so these values are kept.
                if (result != null && result.isSuccess()) {
                    if (positions == null) {
                        positions = new PagingConfig();
                    }

                    positions.setManualPos(result.page);
                    positions.setDefaultPos(result.total);
                    positions.setHasMore(result.hasMore);
                    hasData = true;
                } else if (result != null) {
                    hasData = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }

        return hasData;
    }
}
