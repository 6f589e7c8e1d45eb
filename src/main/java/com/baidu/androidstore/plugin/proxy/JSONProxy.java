package com.baidu.androidstore.plugin.proxy;

/**
 * JSON values are typed as Object on this interface; isJsonArray and isJsonObject tell them apart
 * before they are passed back in.
 */
public interface JSONProxy {

    interface JSONArrayIterator {
        /**
         * The callback while JSONArray iterates.
         *
         * @param data  The object data of one JSONArray element.
         * @param index The index of current JSONArray element.
         * @param count Total count of JSONArray elements.
         */
        void onNext(Object data, int index, int count);

    }

    /**
     * The callback receives each element with its index and the total count of elements.
     */
    void forEachJsonArray(Object jsonArray, JSONArrayIterator callback);

    String objectToString(Object object);


    Object stringToJsonArray(String jsonArrayString);


    Object stringToJsonObject(String jsonObjectString);


    Object optJsonArray(Object json, String key);


    /**
     * defValue is the value the caller supplies to get back when key gives nothing usable.
     */
    String optString(Object json, String key, String defValue);


    int optInt(Object json, String key, int defValue);


    long optLong(Object json, String key, long defValue);


    float optFloat(Object json, String key, float defValue);

    byte optByte(Object json, String key, byte defValue);

    double optDouble(Object json, String key, double defValue);

    boolean isJsonArray(Object src);

    boolean isJsonObject(Object src);
}
