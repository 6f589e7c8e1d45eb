/*
 * Asks the server for the current user's thread count by POSTing the device uuid, plus the
 * passport uid and portrait when logged in. It fills the caller's MyPostsNumInfo from the JSON
 * reply and treats a parsed status of 0 as success.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.MyPostsNumInfo;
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

public class MyPostsNumRequest extends JsonHttpTask {

    private static final String TAG = MyPostsNumRequest.class.getSimpleName();

    private MyPostsNumInfo info;
    private String guid;

    public MyPostsNumRequest(Context context, MyPostsNumInfo info) {
        super(context);
        this.info = info;
        guid = DeviceUtils.getUuid(context);
    }

    /**
     * With nobody logged in, the body is just guid=<uuid>; a logged-in user adds &bduss=.., and
     * &avatar=.. when an account object exists.
     */
    private byte[] buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("guid=" + guid);
        if (UserManager.getInstance().checkLoginState()) {
            sb.append("&").append("bduss=" + UserManager.getInstance().getPassportUid());
            if (UserManager.getInstance().getPassportAccount() != null) {
                sb.append("&").append("avatar=" + UserManager.getInstance().getPassportAccount().getPortrait());
            }
        }
        try {
            String content = sb.toString();
            // UTF-8 support is required on every Java platform, so the fallback below only
            // satisfies the checked exception.
            return content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder sb = new StringBuilder(AppConfig.bbsHost + "/index.php/Mobomarket/getMyThreadsNum");
        setContent(buildBody());
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (!TextUtils.isEmpty(response)) {
            Logger.log(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                info.parseJson(json);
                return info.getStatus() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }
        return false;
    }

}
