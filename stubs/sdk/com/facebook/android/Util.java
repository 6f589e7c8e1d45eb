// Stand-in for the old Facebook Android SDK's helpers (com.facebook.android), which no registry
// serves: parses a Graph response with org.json and turns an error body into a FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if ("false".equals(response)) {
            throw new FacebookError("request failed");
        }
        if ("true".equals(response)) {
            response = "{value : true}";
        }
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            throw new FacebookError(error != null ? error.optString("message") : json.optString("error"));
        }
        return json;
    }
}
