// Stand-in for the in-house JSON library's array (com.baidu.json), which no registry serves.
// It hands the parsing and storage on to org.json; getters give null for a missing or
// mistyped element.
package com.baidu.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public boolean isEmpty() {
        return json.length() == 0;
    }

    /** The element at index: a JsonObject, a JsonArray, a plain value, or null. */
    public Object get(int index) {
        return JsonObject.wrap(json.opt(index));
    }

    public JsonObject getObject(int index) {
        Object value = json.opt(index);
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : null;
    }

    public String getString(int index) {
        Object value = json.opt(index);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** Appends a value: a plain value, a JsonObject or JsonArray, or a bean (as its JSON). */
    public JsonArray add(Object value) throws JsonException {
        json.put(JsonObject.unwrap(value));
        return this;
    }

    @SuppressWarnings("unchecked")
    <T> void forEach(ElementCallback<T> callback, boolean strict) throws JsonException {
        int length = json.length();
        for (int i = 0; i < length; i++) {
            try {
                try {
                    callback.onElement((T) JsonObject.wrap(json.opt(i)), i, length);
                } catch (ClassCastException e) {
                    throw new JsonException("element " + i + " has the wrong type: " + e.getMessage());
                }
            } catch (JsonException e) {
                if (strict) {
                    throw e;
                }
                callback.onError(e, i, length);
            }
        }
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
