/*
 * Runs an app keyword search. onSetup encodes the keyword, paging, query id and device flags into
 * a GET URL. parseResult checks retCode and hands the reply to the injected parser. When the
 * parser yields items, it copies them and several response fields into the SearchResultPage and
 * writes paging state back into pageInfo for the next page. setResultParser must be called before
 * a reply is parsed.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.appsearch.model.SearchResultPage;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ListState;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class SearchTask extends JsonHttpTask {
    private boolean jcEnabled = true;

    private int source;
    private String keyword;

    private HomeOvParser resultParser;
    /**
     * Created in the constructor and never set to null, so getSearchResult always returns an
     * object; successful parses overwrite its fields.
     */
    private SearchResultPage searchResult;
    private Context context;

    private PagingConfig pageInfo;

    public SearchTask(Context context, int source, String keyword ,boolean jcEnabled) {
        super(context);
        this.source = source;
        this.context = context;
        this.jcEnabled = jcEnabled;
        this.keyword = keyword;
        searchResult = new SearchResultPage();
    }

    public SearchResultPage getSearchResult() {
        return searchResult;
    }

    public void setResultParser(HomeOvParser resultParser) {
        this.resultParser = resultParser;
    }

    /**
     * A null argument is ignored, so a config set earlier cannot be cleared this way.
     */
    public void setPageInfo(PagingConfig pageInfo) {
        if (pageInfo != null) {
            this.pageInfo = pageInfo;
        }
    }

    public PagingConfig getPageInfo() {
        return pageInfo;
    }

    /**
     * Only the tip text is reset; the items and other fields stay.
     */
    public void clearResult() {
        if (searchResult != null) {
            searchResult.setTip("");
        }
    }

    /**
     * Derived from this task object's hashCode and sent in the URL as qid.
     */
    public String getQueryId() {
        return String.valueOf(hashCode());
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder builder = new StringBuilder(AppConfig.androidAppUrl);
        builder.append("/Applist/GetSearchList");
        builder.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        builder.append("&group_name=475");
        if (AppConfig.pageIndex > 0) {
            builder.append("&picsize=").append(AppConfig.pageIndex);
        }
        // Uri.encode percent-escapes the keyword, so spaces and reserved characters survive in the
        // query string.
        builder.append("&key=").append(Uri.encode(keyword));
        builder.append("&qid=").append(getQueryId());
        if (!jcEnabled) {
            builder.append("&nojc=1");
        }
        // With a paging config, start is its defaultPos and count is its pageSize; without one,
        // the first 15 results are requested.
        if (pageInfo != null) {
            int start = pageInfo.getDefaultPos();
            builder.append("&start=").append(start);
            int count = pageInfo.getPageSize();
            builder.append("&count=").append(count);
        } else {
            builder.append("&start=").append(0).append("&count=").append(15);
        }
        if(UiUtils2.isSupported(context))
        {
        	builder.append("&fs=1");
        }
        // Source value 5 adds from=rs; other sources add nothing.
        if(source == 5){
        	builder.append("&from=rs");
        }
        setUrl(builder.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JsonObject root = JsonHelper.parseJsonObject(result);
                // 状态码不为 0 为失败
                int retCode = root.getIntValue("retCode");
                // retCode is read by a separate parse before the reply goes to resultParser, and a
                // non-zero code returns false without touching searchResult.
                if (retCode != 0) return false;

                ListState search = resultParser.parse(context, result, fromCache, false);
                // A reply with no items counts as failure, so searchResult and pageInfo stay as
                // they were.
                if (search == null || !search.isSuccess() || search.items == null
                        || search.items.isEmpty()) {
                    return false;
                }
                if (searchResult == null) {
                    searchResult = new SearchResultPage();
                }
                searchResult.setLoaded(root.getBoolean("is_sex"));
                searchResult.setHint(root.getStringValue("notice"));
                // hasMore here comes from the parser's isFromRecommend flag, not from the reply;
                // the paging config's own hasMore is set below from the parsed ListState.
                searchResult.setHasMore(resultParser.isFromRecommend());
                searchResult.setKeyword(root.getStringValue("empty_title"));
                searchResult.setPageIndex(root.getIntValue("totalcount"));
                searchResult.setTip(root.getStringValue("jcquery"));

                searchResult.setItems(search.items);
                if(pageInfo == null){
                    pageInfo = new PagingConfig();
                }
                pageInfo.setManualPos(search.page);
                pageInfo.setDefaultPos(search.total);
                pageInfo.setHasMore(search.hasMore);
                return true;
            } catch (JsonException e) {
                Log.e("parseResult_Exception", e.getMessage());
            }
        }
        return false;
    }
}
