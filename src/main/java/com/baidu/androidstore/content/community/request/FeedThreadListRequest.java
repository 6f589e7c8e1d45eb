/*
 * Fetches a page of threads across forums into the caller's FeedListInfo: either the user's own
 * threads or all essence threads, depending on the mode. Mode 0 sends a POST whose form body
 * includes the passport uid when logged in. Other modes send a GET with the parameters as path
 * segments and no user identity. setMode and setEssence must be called before onSetup, which reads
 * the endpoint and paging values.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedThreadListRequest extends JsonHttpTask {

    private static final String TAG = FeedThreadListRequest.class.getSimpleName();

    private FeedListInfo feedList;
    private int mode;
    private int type;
    private int pageSize;
    private String guid;

    /**
     * No forum id is taken from feedList; only its last thread id is used, as the paging cursor.
     */
    public FeedThreadListRequest(Context context, FeedListInfo feedList) {
        super(context);
        this.feedList = feedList;
        guid = DeviceUtils.getUuid(context);
    }

    /**
     * Builds pid=..&count=..&type=..&guid=.., adding bduss and avatar only for a logged-in user;
     * onSetup uses it only in mode 0.
     */
    private byte[] buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=" + feedList.getLastTid()).append("&")
                .append("count=" + pageSize).append("&")
                .append("type=" + type).append("&")
                .append("guid=" + guid);
        if (UserManager.getInstance().checkLoginState()) {
            sb.append("&").append("bduss=" + UserManager.getInstance().getPassportUid());
            if (UserManager.getInstance().getPassportAccount() != null) {
                sb.append("&").append("avatar=" + UserManager.getInstance().getPassportAccount().getPortrait());
            }
        }
        try {
            String content = sb.toString();
            return content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    // Mode 0 lists the user's own threads; any other mode lists all essence threads.
    private String getPathForMode() {
        String path;
        switch (mode) {
            case 0:
                path = "/index.php/Mobomarket/getForumMyThreadsListMoBo";
                break;
            default:
                path = "/index.php/Mobomarket/getAllEssenceThreadsListMoBo";
                break;
        }
        return path;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * true gives type 0 and 20 per page, false gives type 1 and 10 per page.
     */
    public void setEssence(boolean essence) {
        this.type = (essence ? 0 : 1);
        this.pageSize = essence ? 20 : 10;
    }

    @Override
    protected void onSetup() {
        // mode defaults to 0, so a request that never calls setMode posts to the my-threads
        // endpoint.
        setMethod(mode == 0 ? HttpMethod.METHOD_POST : HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + getPathForMode());
        if (mode == 0) {
            this.setContent(buildBody());
        } else {
            // With last thread id 88 and setEssence(true), the path ends
            // /pid/88/count/20/type/0/guid/<uuid>; without setEssence, count and type are 0.
            sb.append("/pid/" + feedList.getLastTid())
                    .append("/").append("count/" + pageSize)
                    .append("/").append("type/" + type)
                    .append("/").append("guid/" + guid);

        }
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                feedList.parseJson(json);
                return feedList.getStatus() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }


}
