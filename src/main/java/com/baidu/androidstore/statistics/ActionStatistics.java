/*
 * Records user actions as small JSON objects with keys "i" (id), "t" (type) and "v" (value), each
 * stored through appendJson. At upload time getContent reads the file back, splits it on tabs and
 * base64-decodes each entry. parseActions then folds all entries that share an id into one action
 * according to that action's type. The merged list is wrapped together with device and app
 * metadata into a single JSON payload.
 */
package com.baidu.androidstore.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.date.DateFormatUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为统计
 */
public class ActionStatistics extends StatisticsFile {

    public ActionStatistics(Context context, String fileName, StatisticsWriter writer) {
        super(context, fileName, writer);
    }

    /**
     * Mutates oldAction in place, and only the old action's type decides the rule. "inc" adds the
     * values together, so old v=3 plus new v=2 gives 5. "l-n" and "l-s" append the new array's
     * items to the old array. "num" and "str" keep the newer value. Any other type leaves
     * oldAction unchanged.
     */
    private void mergeAction(JSONObject oldAction, JSONObject newAction) throws JSONException {
        if (oldAction != null && newAction != null) {
            // getString throws JSONException when "t" is absent; parseActions catches it, so the
            // new entry is dropped.
            String type = oldAction.getString("t");
            if ("inc".equals(type)) {
                int oldIncremental = oldAction.optInt("v");
                int increment = newAction.optInt("v");
                oldAction.put("v", oldIncremental + increment);
            } else if ("l-n".equals(type)
                    || "l-s".equals(type)) {
                // If either action lacks a "v" array, the loop throws. parseActions catches that
                // exception and skips the incoming entry.
                JSONArray oldValues = oldAction.optJSONArray("v");
                JSONArray newValues = newAction.optJSONArray("v");
                int count = newValues.length();
                for (int i = 0; i < count; i++) {
                    oldValues.put(newValues.opt(i));
                }
            } else if ("num".equals(type)
                    || "str".equals(type)) {
                oldAction.put("v", newAction.opt("v"));
            }
        }
    }

    /**
     * Parse user actions (base64 encoded). Actions of same id will be merged into one
     * action.
     *
     * @return Actions sorted and merged.
     */
    private JSONArray parseActions(String content) {
        // SparseArray keeps its keys in ascending order, so reading it by index afterwards yields
        // the actions sorted by id. The number 20 is only the starting capacity.
        SparseArray<JSONObject> actionSparseArray = new SparseArray<JSONObject>(20);
        JSONArray result = new JSONArray();
        // Entries are separated by tab characters. An empty piece, such as the one a trailing tab
        // produces, is skipped.
        String base64Actions[] = content.split("\t");
        for (String encoded : base64Actions) {
            if (TextUtils.isEmpty(encoded)) {
                continue;
            }
            try {
                byte[] binary = Base64.decode(encoded, Base64.DEFAULT);
                // Bytes are turned into a string with the platform default charset.
                String json = new String(binary);
                JSONObject jsonAction = new JSONObject(json);
                // optInt returns 0 when "i" is missing, so every entry without an id merges under
                // id 0.
                int id = jsonAction.optInt("i");
                JSONObject oldAction = actionSparseArray.get(id);
                // The first entry seen for an id becomes the stored action. Later entries with
                // that id are merged into it in file order.
                if (oldAction == null) {
                    actionSparseArray.put(id, jsonAction);
                } else {
                    mergeAction(oldAction, jsonAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int count = actionSparseArray.size();
        for (int i = 0; i < count; i++) {
            JSONObject jsonAction = actionSparseArray.valueAt(i);
            result.put(jsonAction);
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String getContent() {
        JSONObject jsonObject = null;
        JSONArray jsonArray = new JSONArray();
        String version = DeviceUtils.getVersionName(mContext);
        // Locale.US keeps the digits of the timestamp ASCII no matter what the device locale is.
        String date = DateFormatUtils.format(Locale.US,
                new Date(),
                "yyyy-MM-dd HH:mm:ss");
        String uuid = DeviceUtils.getUuid(mContext);
        String channel = ChannelUtil.getChannel(mContext);
        String country = LocaleManager.getCountryCode(mContext);
        String content = readContent();
        if (!TextUtils.isEmpty(content)) {
            jsonArray = parseActions(content);
        }
        // The method returns null when there are no actions, including when the file held entries
        // and none of them parsed.
        if (jsonArray.length() != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("time", date);
                jsonObject.put("version", version);
                jsonObject.put("uuid", uuid);
                jsonObject.put("channel", channel);
                jsonObject.put("country", country);
                jsonObject.put("action", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any failure while building the payload also yields null, never a partial object.
                return null;
            }

            return jsonObject.toString();
        } else {
            return null;
        }
    }

    /**
     * For incremental statistics.
     */
    public void increment(int actionId) {
        // Each call stores a separate entry with v=1. At read time they sum: three calls for id 5
        // become one action with v=3.
        JSONObject action = new JSONObject();
        try {
            action.put("i", actionId);
            action.put("t", "inc");
            action.put("v", 1);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For incremental statistics.
     */
    public void incrementBy(int actionId, int increment) {
        // The increment may be negative. Sums are int additions in mergeAction, so they wrap on
        // overflow.
        JSONObject action = new JSONObject();
        try {
            action.put("i", actionId);
            action.put("t", "inc");
            action.put("v", increment);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append long action
     */
    public void appendLong(int actionId, long value) {
        // Uses the same "l-n" type as appendInt, so longs and ints recorded under one id end up in
        // a single merged array.
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-n");
            values.put(value);
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append int action
     */
    public void appendInt(int actionId, int value) {
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-n");
            values.put(value);
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append string action.
     */
    public void appendString(int actionId, String value) {
        // Values accumulate: two calls for id 7 with "a" and "b" merge into ["a","b"].
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-s");
            values.put(value);
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set string action
     */
    public void setString(int actionId, String value) {
        // With type "str", the value from the last entry in the file wins at merge time.
        JSONObject action = new JSONObject();
        try {
            action.put("i", actionId);
            action.put("t", "str");
            action.put("v", value);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set int action
     */
    public void setInt(int actionId, int value) {
        // With type "num", the value from the last entry in the file wins at merge time.
        JSONObject action = new JSONObject();
        try {
            action.put("i", actionId);
            action.put("t", "num");
            action.put("v", value);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append longs action
     */
    public void appendLongs(int actionId, long[] valueArray) {
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-n");
            // A null array throws NullPointerException to the caller, since only JSONException is
            // caught. An empty array stores an entry with an empty list.
            for (long v : valueArray) {
                values.put(v);
            }
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add ints action
     */
    public void appendInts(int actionId, int[] valueArray) {
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-n");
            for (int v : valueArray) {
                values.put(v);
            }
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add strings action
     */
    public void appendStrings(int actionId, String[] valueArray) {
        JSONObject action = new JSONObject();
        JSONArray values = new JSONArray();
        try {
            action.put("i", actionId);
            action.put("t", "l-s");
            for (String v : valueArray) {
                values.put(v);
            }
            action.put("v", values);
            appendJson(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
