/*
 * Gives plugins typed access to the host JSON library while they hold values only as Object. The
 * opt getters cast to JsonObject and return the caller's fallback when the cast or lookup throws.
 * The parse methods and optJsonArray return null on failure, and forEachJsonArray walks an array
 * through a plugin iterator. Values handed out as Object are host JsonObject or JsonArray
 * instances, suited to being passed back into these methods. Each overridden method writes a debug
 * line under the ProxyFactory tag.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.plugin.proxy.JSONProxy;
import com.baidu.androidstore.plugin.proxy.JSONProxy.JSONArrayIterator;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JSONProxyImpl implements JSONProxy {

    public JSONProxyImpl() {
    }

    @Override
    public double optDouble(Object jsonObject, String key, double fallback) {
        // The fallback survives only if the cast or getDouble throws, for example for a
        // non-JsonObject argument. Otherwise getDouble's own result is returned.
        double result = fallback;
        try {
            Logger.debug("ProxyFactory", "optDouble:" + key);
            JsonObject json = (JsonObject) jsonObject;
            result = json.getDouble(key);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int optInt(Object jsonObject, String key, int fallback) {
        int result = fallback;
        try {
            Logger.debug("ProxyFactory", "optInt:" + key);
            // Here the fallback is also passed into getInt, so it covers getInt's handling of the
            // key as well as a failed cast.
            result = ((JsonObject) jsonObject).getInt(key, fallback);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public Object optJsonArray(Object jsonObject, String key) {
        // Returns null if jsonObject is not a JsonObject or getArray throws.
        JsonArray arr = null;
        try {
            Logger.debug("ProxyFactory", "optJsonArray:" + key);
            arr = ((JsonObject) jsonObject).getArray(key);
        } catch (Exception e) {
        }
        return arr;
    }

    @Override
    public long optLong(Object jsonObject, String key, long fallback) {
        long result = fallback;
        try {
            Logger.debug("ProxyFactory", "optLong:" + key);
            // As in optDouble, getLongValue is not given the fallback, so the fallback is returned
            // only after an exception.
            result = ((JsonObject) jsonObject).getLongValue(key);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final String optString(Object jsonObject, String key, String fallback) {
        // Stays the fallback when the cast or lookup throws. The fallback also reaches getString.
        String result = fallback;
        try {
            Logger.debug("ProxyFactory", "optString:" + key + " json:" + jsonObject);
            JsonObject json = (JsonObject) jsonObject;
            result = json.getString(key, fallback);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final String objectToString(Object jsonObject) {
        Logger.debug("ProxyFactory", "objectToString:" + jsonObject);
        // The reflective block below cannot change the result, because both of its catch blocks
        // only log. Serialization happens afterwards in its own try.
        try {
            Method m = com.baidu.androidstore.cards.plugin.PluginProxyProvider.proxy.getJsonProxy().getClass().getDeclaredMethod("objectToString");

            int index = 0;
            try {
                m.setAccessible(true);
                Logger.print("method " + m + " class:" + m.getClass());
                Field[] pub = m.getClass().getFields();
                for (Field f : pub) {
                    Logger.warn("ProxyFactory", "     field:" + f.getName() + " for m:" + m);
                }

                // Reads a field named methodDexIndex from the Method's runtime class. If the field
                // is missing or unreadable, the exception is logged and index stays 0.
                Field f = m.getClass().getDeclaredField("methodDexIndex");
                f.setAccessible(true);
                index = f.getInt(m);
            } catch (Exception e) {
                Logger.warn("ProxyFactory", "exp:" + e.getMessage());
                e.printStackTrace();
            }
            Logger.debug("ProxyFactory", "host m:" + m.getName() + " index:" + index);
        } catch (Exception e) {
            Logger.warn("ProxyFactory", "exp:" + e.getMessage());
        }
        try {
            // Unlike the opt getters, a serialization failure is not swallowed. The JsonException
            // is wrapped in a RuntimeException and propagates to the caller.
            return JsonHelper.toJsonString(jsonObject);
        } catch (JsonException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object stringToJsonObject(String string) {
        JsonObject result = null;
        try {
            Logger.debug("ProxyFactory", "stringToJsonObject:" + string);
            // A malformed string, or any other exception from the parser, yields null instead of
            // an exception.
            result = JsonHelper.parseJsonObject(string);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final Object stringToJsonArray(String string) {
        JsonArray result = null;
        try {
            Logger.debug("ProxyFactory", "stringToJsonArray:" + string);
            // Same contract as stringToJsonObject: failures give null.
            result = JsonHelper.parseJsonArray(string);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public byte optByte(Object jsonObject, String key, byte fallback) {
        byte result = fallback;
        try {
            Logger.debug("ProxyFactory", "optByte:" + key);
            // As in optInt, the fallback is passed into getByte too.
            result = ((JsonObject) jsonObject).getByte(key, fallback);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public float optFloat(Object jsonObject, String key, float fallback) {
        float result = fallback;
        try {
            Logger.debug("ProxyFactory", "optFloat:" + key);
            // getFloat is not given the fallback, so the fallback is returned only after an
            // exception.
            result = ((JsonObject) jsonObject).getFloat(key);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean isJsonArray(Object jsonObject) {
        Logger.debug("ProxyFactory", "isJsonArray:" + jsonObject);
        // Only the host JsonArray type counts, so an array object from another JSON library
        // reports false.
        if (jsonObject != null && jsonObject instanceof JsonArray) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isJsonObject(Object jsonObject) {
        Logger.debug("ProxyFactory", "isJsonObject:" + jsonObject);
        if (jsonObject != null && jsonObject instanceof JsonObject) {
            return true;
        }
        return false;
    }

    @Override
    public void forEachJsonArray(Object jsonArray, JSONProxy.JSONArrayIterator iter) {
        // jsonArray may be null: this log line calls hashCode() only on a non-null argument.
        Logger.debug("ProxyFactory", "forEachJsonArray iter:" + iter + " arr:" + (jsonArray == null ? 0 : jsonArray.hashCode()) + " value:" + jsonArray);
        try {
            // A null or empty array calls the iterator zero times, and so does an argument that is
            // not a JsonArray, since that cast failure lands in the catch.
            JsonArray arr = null;
            arr = (JsonArray) jsonArray;
            if (arr != null && arr.length() > 0) {
                // count is read once and given to every onNext as the total. For three elements
                // the calls are (e0,0,3), (e1,1,3), (e2,2,3).
                final int count = arr.length();
                for (int i = 0; i < count; i++) {
                    // An exception thrown by the iterator ends the loop early and is swallowed by
                    // the catch below.
                    iter.onNext(arr.get(i), i, count);
                }
            }
        } catch (Exception e) {
        }
    }

}
