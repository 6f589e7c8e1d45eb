/*
 * Holds the server's reply to an invitation code submission: a type, a point count and a URL, read
 * from a JSON object by parseFrom. createParser wraps an InviteResultParser in a CachedLoader so
 * the request layer can turn a response into this type.
 */
package com.baidu.androidstore.user.invite;

import com.baidu.androidstore.net.parse.CachedLoader;
import com.baidu.json.JsonObject;

public class InviteResult {

    public int type;
    public int point;
    public String url;

    public static CachedLoader<InviteResult> createParser() {
        return new CachedLoader<InviteResult>(new InviteResultParser());
    }

    public void parseFrom(JsonObject json) {
        type = json.getIntValue("type");
        point = json.getIntValue("point");
        url = json.getStringValue("url");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Starts with the same class@hex-hash prefix as Object.toString, then appends each field.
        builder.append(getClass().getName()).append("@").append(Integer.toHexString(hashCode()));
        builder.append(" type:").append(type).append(" point:").append(point).append(" url:").append(url);
        return builder.toString();
    }
}
