/*
 * Adapts InviteResult to the ResultParser interface: each parse call creates a fresh InviteResult
 * and fills it from the JSON object, without reading the Response.
 */
package com.baidu.androidstore.user.invite;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonObject;

final class InviteResultParser implements ResultParser<JsonObject, InviteResult> {

    @Override
    public InviteResult parse(JsonObject jsonObject, Response response) {
        InviteResult result = new InviteResult();
        result.parseFrom(jsonObject);
        return result;
    }
}
