/*
 * Fetches the post counts of every forum with a GET and parses the reply into a ForumPostNumInfo
 * supplied by the caller. onSetup builds a path-style URL from the device guid, language and app
 * version. parseResult fills the caller's object and reports success when its status is 0.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.content.community.data.ForumPostNumInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取各版块的帖子信息
 */
public class ForumListRequest extends JsonHttpTask {

    private static final String TAG = ForumListRequest.class.getSimpleName();

    private String guid;
    private ForumPostNumInfo result;
    private String version;
    private String language;

    public ForumListRequest(Context context, ForumPostNumInfo result, String version,
            String language) {
        // A null context falls back to the application context, both for the task and for reading
        // the device id.
        super(context == null ? StoreApplication.getAppContext() : context);
        this.result = result;
        guid = DeviceUtils.getUuid(context == null ? StoreApplication.getAppContext() : context);
        // 增加应用版本信息，比如版本号和语言信息
        this.version = version;
        this.language = language;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder builder = new StringBuilder(AppConfig.bbsHost
                + "/index.php/Mobomarket/getAllForumInfoMoBo");
        // Parameters are path segments, giving for example
        // .../getAllForumInfoMoBo/guid/<guid>/lang/<lang>/ver/<version>.
        builder.append("/").append("guid").append("/").append(guid);
        builder.append("/").append("lang").append("/").append(language);
        builder.append("/").append("ver").append("/").append(version);

        setUrl(builder.toString());
    }

    @Override
    protected boolean parseResult(String resultStr, boolean cachedData) {
        // This local shadows the field of the same name, which is why the parsed object is reached
        // as this.result.
        boolean result = false;
        if (!TextUtils.isEmpty(resultStr)) {
            Logger.debug(TAG, resultStr);
            try {
                JSONObject json = new JSONObject(resultStr);
                // status数值为0，表示请求状态成功
                this.result.parseJson(json);
                if (this.result.getStatus() == 0) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logThrowable(TAG, "parseResult - Exception", e);
            }
        }

        return result;
    }

}
