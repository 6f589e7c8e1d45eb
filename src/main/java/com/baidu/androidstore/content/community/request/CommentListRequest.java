/*
 * Fetches one page of a thread's replies with a GET whose parameters are path segments, and parses
 * the JSON reply into the supplied CommentListInfo. The thread id is taken from that info's total
 * count.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.CommentListInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends JsonHttpTask {

    private static final String TAG = CommentListRequest.class.getSimpleName();

    private CommentListInfo commentList;
    private int postId;
    private int threadId;
    private int pageSize;
    private String guid;
    private boolean loadMore;

    /**
     * comment must not be null, since its total count becomes the thread id. Page size is 20 when
     * loading more and 10 for the first load.
     */
    public CommentListRequest(Context context, CommentListInfo comment, int postId, boolean isLoadMore) {
        super(context);
        this.commentList = comment;
        this.postId = postId;
        this.threadId = comment.getTotalCount();
        this.loadMore = isLoadMore;
        this.pageSize = loadMore ? 20 : 10;
        guid = DeviceUtils.getUuid(context);
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + "/index.php/Mobomarket/getThreadPostsMoBo");
        sb.append("/").append("tid").append("/").append(threadId).append("/")
                .append("count").append("/").append(pageSize).append("/")
                .append("guid").append("/").append(guid);
        // The pid segment is sent only on the first load. With tid 123 and post 7, the path ends
        // /tid/123/count/10/guid/<uuid>/pid/7, while a load-more request stops after the guid
        // segment and uses count 20.
        if (!loadMore) {
            sb.append("/").append("pid").append("/").append(postId);
        }
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                commentList.parseJson(json);
                return commentList.getStatus() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }
}
