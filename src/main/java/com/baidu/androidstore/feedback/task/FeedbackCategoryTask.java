/*
 * Downloads the feedback categories for one locale and feedback type, and stores each category as
 * a name-to-id entry in a CounterMap. The constructor fixes the type, onSetup puts it into the GET
 * URL together with the locale code, and parseResult reads the reply's default array into the map
 * that getCategories returns.
 */
package com.baidu.androidstore.feedback.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.feedback.model.CounterMap;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackCategoryTask extends JsonHttpTask {

    private Context context;
    /**
     * Created once in the constructor and never reassigned, so getCategories never returns null.
     * Later parses add to it without clearing it.
     */
    private CounterMap categories;
    private int type;

    public FeedbackCategoryTask(Context context, int type) {
        super(context);
        this.context = context;
        categories = new CounterMap();
        this.type = type;
    }

    public CounterMap getCategories() {
        return categories;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        String url = AppConfig.oursHost
                + "/feedback/index.php?m=clientui&c=feedback&a=index&product=5&l="
                + LocaleManager.getLocaleCode(context);
        setUrl(url + "&type=" + type);
    }

    @Override
    public boolean parseResult(String result, boolean isOnline) {
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                JSONArray array = jo.optJSONArray("default");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        String categoryName = jsonObj.optString("name");
                        int categoryId = jsonObj.optInt("id");
                        // getBoolean throws when isNeedUploadImage is absent or not a boolean.
                        // That ends the loop and the method returns false, but the entries stored
                        // before that element stay in categories.
                        boolean isNeedUploadImage = jsonObj.getBoolean("isNeedUploadImage");

                        // the image-upload flag is carried in the name after '|'
                        if (!TextUtils.isEmpty(categoryName)) {
                            // Example: name Bug with flag true is stored under the key Bug|true,
                            // while an empty name is stored as-is with no flag.
                            categoryName = categoryName + '|' + isNeedUploadImage;
                        }
                        categories.putCount(categoryName, categoryId);
                    }
                    success = true;
                }
            } catch (Exception e) {
                Logger.error("parseResult_Exception", e.getMessage());
            }
        }
        return success;
    }
}
