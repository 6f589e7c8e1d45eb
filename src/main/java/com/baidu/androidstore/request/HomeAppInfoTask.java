/*
 * Loads a page of the home screen app feed. onSetup turns the optional paging config into query
 * parameters. parseResult hands the reply to the injected parser, then writes the returned
 * position, total and more flag back into the same paging config, so the next request continues
 * from there. setResultParser must be called before a reply is parsed.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ListState;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HomeAppInfoTask extends JsonHttpTask {
    private static final String TAG = HomeAppInfoTask.class.getSimpleName();

    private ListState homeResult;
    private HomeOvParser resultParser;
    /**
     * Created by parseResult when absent, so after the first success getPageInfo returns a
     * non-null config that feeds the next onSetup.
     */
    private PagingConfig pageInfo;
    private List<Object> extras = new ArrayList<Object>();

    public HomeAppInfoTask(Context context) {
        super(context);
    }

    public ListState getHomeResult() {
        return homeResult;
    }

    public void setResultParser(HomeOvParser resultParser) {
        this.resultParser = resultParser;
    }

    public void setPageInfo(PagingConfig pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PagingConfig getPageInfo() {
        return pageInfo;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder builder = new StringBuilder(AppConfig.androidAppUrl);
        builder.append("/Home/getHomeAppInfo");
        builder.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        builder.append("&action=").append("clean");
        // picsize is added only when the shared page index is positive.
        if (AppConfig.pageIndex > 0) {
            builder.append("&picsize=").append(AppConfig.pageIndex);
        }
        // Only values that differ from their defaults are sent; with defaultPos 20, manualPos 0
        // and pageSize 10, the URL gains just &default_pos=20.
        if (pageInfo != null) {
            int defaultPos = pageInfo.getDefaultPos();
            if (defaultPos != 0) {
                builder.append('&');
                builder.append("default_pos=" + defaultPos);
            }
            int manualPos = pageInfo.getManualPos();
            if (manualPos != 0) {
                builder.append('&');
                builder.append("manual_pos=" + manualPos);
            }
            int pageSize = pageInfo.getPageSize();
            if (pageSize != 10) {
                builder.append('&');
                builder.append("limit=" + pageSize);
            }
        } else {
            // With no paging config, the first page is requested as start 0, count 15.
            builder.append("&start=").append(0).append("&count=")
                    .append(15);
        }
        setUrl(builder.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        Logger.log(TAG, "fromCache:" + fromCache + "result: " + result);
        if (!TextUtils.isEmpty(result) && extras != null) {
        	// An empty or null reply returns false without calling the parser; a null or
        	// unsuccessful ListState also returns false.
        	homeResult = resultParser.parse(mContext, result, fromCache, false);
        	Logger.log(TAG, "mHomeOv:" + homeResult);
            if (homeResult != null && homeResult.isSuccess()) {
                if (pageInfo == null) {
                    pageInfo = new PagingConfig();
                }
                // The parsed page goes into manualPos and the total into defaultPos, the values
                // onSetup sends back as manual_pos and default_pos.
                pageInfo.setManualPos(homeResult.page);
                pageInfo.setDefaultPos(homeResult.total);
                pageInfo.setHasMore(homeResult.hasMore);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
}
