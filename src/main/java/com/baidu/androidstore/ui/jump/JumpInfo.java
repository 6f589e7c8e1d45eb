/*
 * Holds one jump request (type, serial, params, name, who started it and position) and copies it
 * to and from Intent extras and JSON. writeToIntent and readFromIntent use the same extra keys, so
 * a JumpInfo written to an intent reads back unchanged. The two JSON readers use their own shorter
 * key names.
 */
package com.baidu.androidstore.ui.jump;

import android.content.Intent;

import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class JumpInfo {
    public int type;
    public String serial;
    public String params;
    public String name;
    public int startBy;
    public int position;

    public void readFromIntent(Intent intent) {
        // Missing extras fall back to 0 for the ints and null for the strings.
        type = intent.getIntExtra("jump_type", 0);
        serial = intent.getStringExtra("jump_serial");
        params = intent.getStringExtra("jump_params");
        name = intent.getStringExtra("jump_name");
        startBy = intent.getIntExtra("start_by_who", 0);
        position = intent.getIntExtra("jump_by_pos", 0);
    }

    public void readFromRequest(JsonObject request) {
        type = request.getIntValue("type");
        serial = request.getStringValue("serial");
        params = request.getStringValue("params");
        name = request.getStringValue("name");
        startBy = request.getIntValue("by_who");
        position = request.getIntValue("pos");
    }

    public void readFromJson(JSONObject request) {
        // optInt yields 0 and optString yields an empty string for missing keys, unlike the null
        // strings that readFromIntent produces.
        type = request.optInt("type");
        serial = request.optString("serial");
        params = request.optString("params");
        name = request.optString("name");
        startBy = request.optInt("by_who");
        position = request.optInt("pos");
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("jump_type", type);
        intent.putExtra("jump_serial", serial);
        intent.putExtra("jump_params", params);
        intent.putExtra("jump_name", name);
        intent.putExtra("start_by_who", startBy);
        intent.putExtra("jump_by_pos", position);
    }
}
