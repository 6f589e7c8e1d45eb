/*
 * Parses a server reply that carries only a status. The reply body, retCode and retMsg are stored
 * on the Response, and the return value only signals success or failure.
 */
package com.baidu.androidstore.net.parse;

import android.text.TextUtils;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public final class BaseParser implements ResultParser<String, Object> {
    @Override
    public Object parse(String result, Response r) throws JsonException {
        Object re = null;
        if (!TextUtils.isEmpty(result)) {
            JsonObject jo;
            // Empty text returns null and leaves the Response unchanged. Otherwise the raw body is
            // kept before parsing.
            r.responseBody = result;
            jo = JsonHelper.parseJsonObject(result);
            // A missing retCode becomes Integer.MIN_VALUE and a missing retMsg becomes "none", so
            // neither reads as success.
            r.resultCode = jo.getInt("retCode", Integer.MIN_VALUE);
            r.errorMessage = jo.getString("retMsg", "none");
            if (r.resultCode == 0) {
                // Success returns the shared marker instead of null, so callers can tell it apart
                // from a failure. Any other code returns null.
                re = Response.EMPTY_MARKER;
            }
        }
        return re;
    }
}
