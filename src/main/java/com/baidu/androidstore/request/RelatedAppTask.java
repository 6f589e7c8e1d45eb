/*
 * Fetches apps related to one document id, six at a time, and attaches local status to each.
 * onSetup always sends default_pos and count, taking the position from paging, or 0 when paging is
 * null. parseResult appends the reply's apps to relatedApps and advances paging from the reply. A
 * later task given the same PagingConfig therefore asks for the following batch.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedAppTask extends JsonHttpTask {

    private String docId;

    /**
     * This class never clears the list: each parse appends, so items from earlier parses stay in
     * front.
     */
    private List<AppInfoOv> relatedApps = new ArrayList<AppInfoOv>();

    private PagingConfig paging = new PagingConfig();

    public RelatedAppTask(Context context, String docId) {
        super(context);
        this.docId = docId;
    }

    public List<AppInfoOv> getRelatedApps() {
        return relatedApps;
    }

    public void setPaging(PagingConfig paging) {
        this.paging = paging;
    }

    public PagingConfig getPaging() {
        return paging;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl).append("/Applist/GetRelatedApp");
        url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        url.append("&docid=").append(docId);

        if (AppConfig.pageIndex > 0) {
            url.append("&picsize=").append(AppConfig.pageIndex);
        }

        // With no paging, the request starts at position 0; count is fixed at 6 per request.
        int defaultPos = 0;
        if (paging != null) {
            defaultPos = paging.getDefaultPos();
        }
        url.append("&default_pos=").append(defaultPos);
        url.append("&count=").append(6);
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        boolean result = false;

        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);

                if (json.getInt("retCode") == 0) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int index = 0; index < data.length(); index++) {
                            AppInfoOv app = AppInfoOv
                                    .fromJson(data.getJSONObject(index));
                            ObtainDataUtils.fillAppStatus(mContext, app);
                            relatedApps.add(app);
                        }

                        // This reply uses the camel-case hasMore key, which reads as false when
                        // absent. default_pos defaults to -1 and is stored only when positive, so
                        // a missing or zero value keeps the previous position.
                        boolean hasMore = json.optBoolean("hasMore", false);
                        int nextPage = json.optInt("default_pos", -1);

                        if (paging == null) {
                            paging = new PagingConfig();
                        }

                        paging.setHasMore(hasMore);
                        if (nextPage > 0) {
                            paging.setDefaultPos(nextPage);
                        }
                    }
                    // Success needs only retCode 0. An empty or missing data array still returns
                    // true, with relatedApps and paging left unchanged.
                    result = true;
                }
            } catch (Exception e) {
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }

        return result;
    }
}
