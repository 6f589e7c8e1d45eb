/*
 * Base class for passport responses. parse reads the "message" header (status and errorCode) and
 * then passes the whole root object to the subclass hook parseBody. toJsonString mirrors this: it
 * writes the header and then calls writeBody. Subclasses override only the two body hooks.
 */
package com.baidu.androidstore.passport.model;

import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportInfo {
    public static int STATUS_FAILURE = 0;
    public static int STATUS_SUCCESS = 1;

    public ErrorCode errorCode;
    public int status;
    public String rawJson;

    /**
     * Until a parse succeeds, status reads as success while errorCode is UNDEFINED.
     */
    public PassportInfo() {
        status = STATUS_SUCCESS;
        errorCode = ErrorCode.UNDEFINED;
        rawJson = "";
    }

    public boolean parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject message = obj.getJSONObject("message");
            status = message.getInt("status");
            errorCode = ErrorCode.fromCode(message.getInt("errorCode"));
            // A body failure is only printed, and parse still returns true with the header values
            // kept. Invalid JSON or a missing or malformed header returns false. A status read
            // before a failing errorCode stays overwritten.
            try {
                parseBody(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            Logger.d("PassportInfo", "parseError:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void parseBody(JSONObject obj) throws JSONException {
    }

    /**
     * Returns "" when a put fails, rather than a partly built object.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        JSONObject header = new JSONObject();
        try {
            header.put("status", status);
            header.put("errorCode", errorCode.code);
            obj.put("message", header);
            writeBody(obj);

            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void writeBody(JSONObject obj) {
    }
}
