/*
 * Carries only the status and msg of a response; parseJson reads them and toJson writes them back
 * under the same keys.
 */
package com.baidu.androidstore.content.community.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用结果信息
 */
public class CommonResultInfo extends BaseCommunityInfo {

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("status", status);
        jsonObject.put("msg", message);
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            // A missing status throws and is rethrown unchecked; a missing msg becomes an empty
            // string.
            status = jsonObject.getInt("status");
            message = jsonObject.optString("msg");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
