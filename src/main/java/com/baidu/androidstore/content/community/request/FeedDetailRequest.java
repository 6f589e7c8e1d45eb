/*
 * Loads the full detail of one thread. It POSTs the thread id and device uuid, plus the passport
 * uid and portrait when a user is logged in, and fills the caller's FeedDetailInfo from the first
 * element of the reply's data array.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.FeedDetailInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailRequest extends JsonHttpTask {

    private static final String TAG = FeedDetailRequest.class.getSimpleName();

    private int threadId;
    private String guid;
    private FeedDetailInfo detailInfo;

    /**
     * The thread id is copied here, so changing detail's thread id afterwards does not change the
     * request.
     */
    public FeedDetailRequest(Context context, FeedDetailInfo detail) {
        super(context);
        this.threadId = detail.getThreadId();
        this.detailInfo = detail;
        guid = DeviceUtils.getUuid(context);
    }

    /**
     * Produces guid=..&tid=..; only while checkLoginState() is true does it add &bduss=.., and
     * &avatar=.. when an account object also exists.
     */
    private byte[] buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("guid=" + guid).append("&")
                .append("tid=" + threadId);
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

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + "/index.php/Mobomarket/getThreadDetailMoBo");
        setContent(buildBody());
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                detailInfo.setStatus(json.getInt("status"));
                detailInfo.setMessage(json.optString("msg"));
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    detailInfo.fromJson(jsonObject);
                }
                return detailInfo.getStatus() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }
}
