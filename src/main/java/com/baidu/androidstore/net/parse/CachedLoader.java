/*
 * Parses a server reply whose payload is a JSON object. It records the body, retCode and retMsg on
 * the Response, then hands the "data" object to the wrapped parser. The result is null for empty
 * text, a non-zero code, no wrapped parser, or a missing data object. Callers tell these cases
 * apart through the Response fields.
 */
package com.baidu.androidstore.net.parse;

import android.text.TextUtils;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public final class CachedLoader<R> implements ResultParser<String, R> {

    private ResultParser<JsonObject, R> dataParser;

    public CachedLoader(ResultParser<JsonObject, R> dataParser) {
        this.dataParser = dataParser;
    }

    @Override
    public R parse(String result, Response r) throws JsonException {
        R re = null;
        if (!TextUtils.isEmpty(result)) {
            JsonObject jo;
            r.responseBody = result;
            jo = JsonHelper.parseJsonObject(result);
            // A missing retCode defaults to Integer.MIN_VALUE, so an envelope without a code is
            // treated as a failure.
            r.resultCode = jo.getInt("retCode", Integer.MIN_VALUE);
            r.errorMessage = jo.getString("retMsg", "none");
            if (r.resultCode == 0 && dataParser != null) {
                JsonObject ja = jo.getObjectValue("data");
                if (ja != null) {
                    // The same Response is passed on, so the inner parser can read or add to it.
                    re = dataParser.parse(ja, r);
                }
            }
        }
        return re;
    }

}
