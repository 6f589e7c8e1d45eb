/*
 * Builds a GET request for one page of comments on a resource and parses the JSON reply into
 * CommentInfoOv objects. The caller sets start and count before the task runs. onSetup then picks
 * the endpoint path from resType through getCommentPath and appends the per-type parameters
 * through appendResourceParams. parseResult reads total_count and hands the list array to
 * parseComments, which tags each comment with this task's resId and resType. The comment list is
 * never cleared, so parsing again appends to it rather than replacing it.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches comment pages for a resource (app/special/accessory), handling
 * the differing parameter shapes and paths per resource type.
 */
public class ObtainCommentListTask extends JsonHttpTask {

    /**
     * Filled only by parseComments; getComments hands out this same list, not a copy.
     */
    private List<CommentInfoOv> comments = new ArrayList<CommentInfoOv>();
    private int totalCount;
    private int resType;
    private String resId;
    /**
     * Paging offset and page size; both stay 0 unless setStart and setCount are called before
     * onSetup builds the URL.
     */
    private int start;
    private int count;

    public ObtainCommentListTask(Context context, int resType, String resId) {
        super(context);
        this.resType = resType;
        this.resId = resId;
    }

    /**
     * Type 0 sends resType, resId and docid, all carrying resId. Type 1 and unknown types send
     * resType and resId. Type 2 sends only a lower-case resid, so resType 2 with resId "42"
     * appends just "&resid=42".
     */
    private void appendResourceParams(StringBuilder url) {
        switch (resType) {
            case 0:
                url.append("&resType=" + resType);
                url.append("&resId=" + resId);
                url.append("&docid=" + resId);
                break;
            case 1:
                url.append("&resType=" + resType);
                url.append("&resId=" + resId);
                break;
            case 2:
                url.append("&resid=" + resId);
                break;
            default:
                url.append("&resType=" + resType);
                url.append("&resId=" + resId);
                break;
        }
    }

    /**
     * Each element must be an object, otherwise getJSONObject throws into parseResult's catch;
     * comments parsed before that element stay in the list.
     */
    private void parseComments(JSONArray array) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = array.getJSONObject(i);
            CommentInfoOv commentInfo = new CommentInfoOv();
            commentInfo.updateFromJson(json);
            commentInfo.setResId(resId);
            commentInfo.setResType(resType);
            comments.add(commentInfo);
        }
    }

    /**
     * Type 0 and unknown types share the application path; types 1 and 2 have their own endpoints.
     */
    private String getCommentPath() {
        String path = "/Applist/GetCommentList";
        switch (resType) {
            case 0:
                path = "/Applist/GetCommentList";
                break;
            case 1:
                path = "/Special/GetCommentList";
                break;
            case 2:
                path = "/Accessory/GetAccessoryComment";
                break;
            default:
                path = "/Applist/GetCommentList";
                break;
        }
        return path;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<CommentInfoOv> getComments() {
        return comments;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        // The path comes first and _branch opens the query with '?', so every later parameter must
        // start with '&'.
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl + getCommentPath());
        url.append("?_branch=" + LocaleManager.getCountryCode(getContext()));
        url.append("&start=" + start);
        url.append("&count=" + count);
        appendResourceParams(url);

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isCache) {
        boolean success = false;

        if (result == null) {
            return success;
        }

        try {
            JSONObject json = new JSONObject(result);

            // A non-zero retCode returns false without touching totalCount or comments. A missing
            // data object or total_count throws and is caught below, which also gives false. An
            // absent or empty list still counts as success, with totalCount set.
            if (json.getInt("retCode") == 0) {
                JSONObject data = json.getJSONObject("data");
                totalCount = data.getInt("total_count");
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    parseComments(list);
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
        }

        return success;
    }
}
