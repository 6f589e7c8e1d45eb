/*
 * Sends a like or unlike action for one thread as a form-encoded POST and reports whether the
 * server answered with status 0. The action picks the endpoint. The operation value, thread id,
 * device uuid, language, and the user's passport uid and portrait go into the body. The parsed
 * reply is stored in the caller's CommonResultInfo when one is given.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.CommonResultInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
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

public class FeedActionRequest extends JsonHttpTask {
    private static final String TAG = FeedActionRequest.class.getSimpleName();

    private SingleFeedInfo feed;
    private int operation;
    private String guid;
    private int action;
    private CommonResultInfo result;
    private String lang;

    /**
     * result may be null; parseResult then reads the status straight from the JSON.
     */
    public FeedActionRequest(Context context, SingleFeedInfo feed, int operation, int action, CommonResultInfo result, String lang) {
        super(context);
        this.feed = feed;
        this.action = action;
        this.operation = operation;
        guid = DeviceUtils.getUuid(context);
        this.result = result;
        this.lang = lang;
    }

    // Action 2 is "unlike"; every other action goes to the like endpoint.
    private String getActionPath(int action) {
        String path = "/index.php/Mobomarket/clickRep";
        switch (action) {
            case 2:
                path = "/index.php/Mobomarket/clickUnlike";
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Builds tid=..&bduss=..&operation=..&guid=..&lang=.. with the values appended as they are,
     * plus &avatar=.. when a passport account exists. bduss is appended without the login check
     * the other requests here use.
     */
    private byte[] buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("tid=" + feed.getThreadId()).append("&")
                .append("bduss=" + UserManager.getInstance().getPassportUid()).append("&")
                .append("operation=" + operation).append("&")
                .append("guid=" + guid).append("&")
                .append("lang=" + lang);

        if (UserManager.getInstance().getPassportAccount() != null) {
            sb.append("&").append("avatar=" + UserManager.getInstance().getPassportAccount().getPortrait());
        }
        try {
            String content = sb.toString();
            // UTF-8 support is required on every Java platform, so the default-charset fallback
            // only satisfies the checked exception.
            return content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        // The path comes from getActionPath: action 2 gives /index.php/Mobomarket/clickUnlike, and
        // for example action 1 gives clickRep.
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + getActionPath(action));
        setUrl(sb.toString());
        this.setContent(buildBody());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                final JSONObject json = new JSONObject(response);
                if (null != result) {
                    result.parseJson(json);
                    return result.getStatus() == 0;
                } else {
                    return json.getInt("status") == 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }

}
