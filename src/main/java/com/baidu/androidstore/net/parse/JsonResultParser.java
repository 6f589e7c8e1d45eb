/*
 * Parses a server reply whose payload is a JSON array. It stores the body, retCode and retMsg on
 * the Response, and gives the "data" array to the wrapped parser only when retCode is 0.
 */
package com.baidu.androidstore.net.parse;

import android.text.TextUtils;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public final class JsonResultParser<R> implements ResultParser<String, R> {

    private ResultParser<JsonArray, R> dataParser;

    public JsonResultParser(ResultParser<JsonArray, R> dataParser) {
        this.dataParser = dataParser;
    }

    @Override
    public R parse(String result, Response r) throws JsonException {
        R re = null;
        // Empty or null text skips all parsing, returns null and leaves the Response untouched.
        if (!TextUtils.isEmpty(result)) {
            JsonObject jo;
            r.responseBody = result;
            jo = JsonHelper.parseJsonObject(result);
            // A missing retCode becomes Integer.MIN_VALUE, so an envelope without a code never
            // counts as success.
            r.resultCode = jo.getInt("retCode", Integer.MIN_VALUE);
            r.errorMessage = jo.getString("retMsg", "none");
            if (r.resultCode == 0 && dataParser != null) {
                JsonArray ja = jo.getArray("data");
                // A successful reply without a "data" array still returns null.
                if (ja != null) {
                    re = dataParser.parse(ja, r);
                }
            }
        }
        return re;
    }
}
