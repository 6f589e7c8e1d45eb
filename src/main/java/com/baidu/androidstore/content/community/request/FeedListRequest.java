/*
 * Fetches a page of forum threads into the caller's FeedListInfo. The forum type chooses the
 * endpoint, the essence setting chooses the type code and page size, and paging continues from the
 * info's last thread id. Callers set these through setForumType, setLang and setEssence before
 * onSetup reads them to build the request.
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

public class FeedListRequest extends JsonHttpTask {

    private static final String TAG = FeedListRequest.class.getSimpleName();

    private FeedListInfo feedListInfo;
    private int fid;
    private int type;
    private int pageSize;
    private int forumType;
    private String lang;
    private String guid;
    private boolean essence;

    /**
     * fid is copied from feedList.getTotalCount() here, while the last thread id is read from
     * feedList each time the body is built.
     */
    public FeedListRequest(Context context, FeedListInfo feedList) {
        super(context);
        this.feedListInfo = feedList;
        fid = feedList.getTotalCount();
        guid = DeviceUtils.getUuid(context);
    }

    // The GET variant is switched off; requests are sent as POST.
    private boolean useGetMethod() {
        return false;
    }


    /**
     * Forum type 1 maps to new threads, 2 to essence threads and 3 to picture-forum new threads.
     * Any other value, including the default 0 when setForumType is never called, yields an empty
     * path, so the URL is just the host.
     */
    private String getPathForType(int forumType) {
        String path = "";

        switch (forumType) {
            case 1:
                path = "/index.php/Mobomarket/getForumNewThreadsListMoBo";
                break;
            case 2:
                path = "/index.php/Mobomarket/getForumEssenceThreadsListMoBo";
                break;
            case 3:
                path = "/index.php/Mobomarket/getPicForumNewThreadsListMoBo";
                break;
        }
        return path;
    }

    /**
     * Encodes pid, count, fid, type, guid and lang in that order, and unset fields appear as their
     * defaults, e.g. count=0 before setEssence and lang=null before setLang. bduss is added only
     * for a logged-in user, and avatar only when an account object also exists.
     */
    private byte[] buildBody() {
        StringBuilder sb = new StringBuilder();

        sb.append("pid=" + feedListInfo.getLastTid()).append("&")
                .append("count=" + pageSize).append("&")
                .append("fid=" + fid).append("&")
                .append("type=" + type).append("&")
                .append("guid=" + guid).append("&")
                .append("lang=" + lang);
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

    public void setForumType(int forumType) {
        this.forumType = forumType;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Essence lists use type 0 and 20 items per page, others type 1 and 10 items; e.g.
     * setEssence(false) sends type=1&count=10.
     */
    public void setEssence(boolean essence) {
        this.type = (essence ? 0 : 1);
        this.pageSize = essence ? 20 : 10;
    }

    public void setEssenceFlag(boolean essence) {
        this.essence = essence;
    }

    @Override
    protected void onSetup() {
        setMethod(useGetMethod() ? HttpMethod.METHOD_GET : HttpMethod.METHOD_POST);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + getPathForType(forumType));
        if (useGetMethod()) {
            sb.append("/").append("pid").append("/")
                    .append(feedListInfo.getLastTid()).append("/")
                    .append("count").append("/")
                    .append(pageSize).append("/")
                    .append("fid").append("/")
                    .append(fid).append("/")
                    .append("type").append("/")
                    .append(type).append("/")
                    .append("lang").append("/")
                    .append(lang).append("/")
                    .append("guid").append("/")
                    .append(guid).append("/")
                    .append("bduss").append("/")
                    .append(UserManager.getInstance().getPassportUid())
            ;
        } else {
            // The parameters travel only in the body on this path, so the URL is the bare
            // endpoint.
            setContent(buildBody());
        }

        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                feedListInfo.parseJson(json);
                return feedListInfo.getStatus() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }
}
