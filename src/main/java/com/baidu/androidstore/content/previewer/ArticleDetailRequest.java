/*
 * Builds and parses the GET request for one article's details. onSetup assembles the URL from the
 * configured server address plus the article id, and parseResult writes the first data element
 * into the ArticleDetail given to the constructor. setArticleId must be called before the task
 * runs, because onSetup reads the id then.
 */
package com.baidu.androidstore.content.previewer;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

/**
 * 获取文章详情
 * */
public class ArticleDetailRequest extends JsonHttpTask {

    private static final String TAG = ArticleDetailRequest.class.getSimpleName();

    private ArticleDetail detail;
    private String articleId;

    public ArticleDetailRequest(Context context, ArticleDetail articleDetail) {
        super(context);
        this.detail = articleDetail;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        // Example: an id of "42" gives androidAppUrl + "/Article/GetArticleDetail?id=42".
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl + "/Article/GetArticleDetail");
        url.append("?id=").append(articleId);

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean readCache) {
        boolean retOK = false;
        if (result != null) {
            Logger.i(TAG, "fromCache=" + readCache + " result=" + result);
            try {
                JsonObject object = JsonHelper.parseJsonObject(result);

                int retCode = object.getIntValue("retCode");
                if (retCode == 0) {
                    JsonArray array = object.getArray("data");
                    if (array != null && array.length() > 0) {
                        detail.parseFrom(array.getObject(0));
                        retOK = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }
        return retOK;
    }
}
