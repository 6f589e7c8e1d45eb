// Stand-in for the in-house JSON library's entry points (com.baidu.json), which no registry
// serves. Text is parsed by org.json; beans are written and read by Gson, which honours the
// beans' @SerializedName keys.
package com.baidu.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonHelper {
    private static final Gson GSON = new Gson();

    private JsonHelper() {
    }

    public static JsonObject newJsonObject() {
        return new JsonObject();
    }

    public static JsonArray newJsonArray() {
        return new JsonArray();
    }

    private static Object parse(String text) throws JsonException {
        if (text == null) {
            throw new JsonException("no JSON text");
        }
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public static JsonObject parseJsonObject(String text) throws JsonException {
        Object value = parse(text);
        if (!(value instanceof JSONObject)) {
            throw new JsonException("not a JSON object: " + text);
        }
        return new JsonObject((JSONObject) value);
    }

    public static JsonArray parseJsonArray(String text) throws JsonException {
        Object value = parse(text);
        if (!(value instanceof JSONArray)) {
            throw new JsonException("not a JSON array: " + text);
        }
        return new JsonArray((JSONArray) value);
    }

    /** The JSON text of a JsonObject, a JsonArray or a bean. */
    public static String toJsonString(Object value) throws JsonException {
        if (value instanceof JsonObject || value instanceof JsonArray) {
            return value.toString();
        }
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            throw new JsonException(e);
        }
    }

    /** A bean's JSON as an org.json value, for storing inside a JsonObject or JsonArray. */
    static Object toJsonValue(Object bean) throws JsonException {
        return parse(toJsonString(bean));
    }

    public static JSONObject toJsonObject(JsonObject value) {
        return value == null ? null : value.json;
    }

    public static <T> T parseBean(String text, Type type) throws JsonException {
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
    }

    public static <T> List<T> parseBeanList(String text, Class<T> type) throws JsonException {
        JsonArray array = parseJsonArray(text);
        List<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < array.length(); i++) {
                list.add(GSON.fromJson(array.json.opt(i).toString(), type));
            }
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
        return list;
    }
}
