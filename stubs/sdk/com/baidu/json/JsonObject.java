// Stand-in for the in-house JSON library's object (com.baidu.json), which no registry serves.
// It hands the parsing and storage on to org.json. The *Value getters are lenient (a missing or
// unconvertible value gives null, 0 or false), get(key, default) gives the default, and the
// *OrThrow getters throw JsonException.
package com.baidu.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonObject {
    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /** Wraps an org.json value in this library's type; other values come back as they are. */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Unwraps this library's types for org.json; beans are converted through JsonHelper. */
    static Object unwrap(Object value) throws JsonException {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof JSONObject
                || value instanceof JSONArray) {
            return value == null ? JSONObject.NULL : value;
        }
        return JsonHelper.toJsonValue(value);
    }

    static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    static Long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Double asDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return null;
    }

    private Object raw(String key) {
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    private JsonException missing(String key, String type) {
        return new JsonException("no " + type + " value for key: " + key);
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public int size() {
        return json.length();
    }

    public String getStringValue(String key) {
        return asString(raw(key));
    }

    public String getString(String key, String defaultValue) {
        String value = asString(raw(key));
        return value == null ? defaultValue : value;
    }

    public String getStringOrThrow(String key) throws JsonException {
        String value = asString(raw(key));
        if (value == null) {
            throw missing(key, "string");
        }
        return value;
    }

    public String optString(String key) {
        return getString(key, "");
    }

    public int getIntValue(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Long value = asLong(raw(key));
        return value == null ? defaultValue : value.intValue();
    }

    public int getIntOrThrow(String key) throws JsonException {
        Long value = asLong(raw(key));
        if (value == null) {
            throw missing(key, "int");
        }
        return value.intValue();
    }

    public int optInt(String key) {
        return getInt(key, 0);
    }

    public long getLongValue(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Long value = asLong(raw(key));
        return value == null ? defaultValue : value;
    }

    public short getShort(String key) {
        return (short) getInt(key, 0);
    }

    public byte getByte(String key, byte defaultValue) {
        Long value = asLong(raw(key));
        return value == null ? defaultValue : value.byteValue();
    }

    public double getDouble(String key) {
        Double value = asDouble(raw(key));
        return value == null ? 0d : value;
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }

    public boolean getBoolean(String key) {
        Boolean value = asBoolean(raw(key));
        return value != null && value;
    }

    /** The object under key, or null when it is missing or not an object. */
    public JsonObject getObjectValue(String key) {
        Object value = raw(key);
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : null;
    }

    public JsonObject getObject(String key) throws JsonException {
        JsonObject value = getObjectValue(key);
        if (value == null) {
            throw missing(key, "object");
        }
        return value;
    }

    /** The array under key, or null when it is missing or not an array. */
    public JsonArray getArray(String key) {
        Object value = raw(key);
        return value instanceof JSONArray ? new JsonArray((JSONArray) value) : null;
    }

    public JsonObject putValue(String key, Object value) throws JsonException {
        try {
            json.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    /**
     * Hands each element of the array under key to the callback. An element that fails goes to
     * onError and the walk goes on; a missing array visits nothing.
     */
    public <T> void forEachArray(String key, ElementCallback<T> callback) {
        JsonArray array = getArray(key);
        if (array != null) {
            try {
                array.forEach(callback, false);
            } catch (JsonException e) {
                // not reached: the lenient walk hands every failure to onError
            }
        }
    }

    /** Like forEachArray, but a missing array or a failing element throws. */
    public <T> void forEachArrayStrict(String key, ElementCallback<T> callback)
            throws JsonException {
        JsonArray array = getArray(key);
        if (array == null) {
            throw missing(key, "array");
        }
        array.forEach(callback, true);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
