/*
 * Stores whole statistics records in the statistics file and reads them back as one JSON array.
 * add serializes a record and appends it. getContent splits the file on tabs, base64-decodes each
 * entry and parses it, keeping every record separate without merging.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordStatistics extends StatisticsFile {

    public RecordStatistics(Context context, String fileName, StatisticsWriter writer) {
        super(context, fileName, writer);
    }


    @Override
    public String getContent() {
        // Returns null for an empty file. Otherwise it returns an array of the records in file
        // order, possibly "[]" when no entry parses.
        String result = null;
        JSONArray jsonArray = new JSONArray();
        String content = readContent();
        if (!TextUtils.isEmpty(content)) {
            String[] base64Records = content.split("\t");
            for (String encoded : base64Records) {
                if (TextUtils.isEmpty(encoded)) {
                    continue;
                }
                try {
                    byte[] binary = Base64.decode(encoded, Base64.DEFAULT);
                    String json = new String(binary);
                    JSONObject jsonObject = new JSONObject(json);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    // A bad entry is skipped and the other entries are still returned.
                    e.printStackTrace();
                }
            }
            result = jsonArray.toString();
        }
        return result;
    }

    public void add(BaseStatistics data) {
        // The record is serialized now, so the stored values are the ones present at the time of
        // this call.
        appendJson(data.toJson());
    }
}
